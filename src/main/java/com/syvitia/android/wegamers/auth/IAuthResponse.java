package com.syvitia.android.wegamers.auth;

/** The end of an auth request: 0 with the info, else an error code (1 not signed in). */
public interface IAuthResponse {
    void onComplete(int iRet, AuthInfo info);
}

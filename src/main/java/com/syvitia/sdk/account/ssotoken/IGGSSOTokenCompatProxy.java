package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.error.IGGException;

/** Where web panels get the single-sign-on token of the player's session. */
public interface IGGSSOTokenCompatProxy {

    interface IGGGetWebSSOTokenListener {
        /** The token on success, else null with the error. */
        void onComplete(IGGException exception, String ssoToken);
    }
}

package com.syvitia.sdk.account.emailauthentication;

/** The values an email password page is opened with. */
public interface IGGEmailPasswordDialogCompatProxy {
    String getAccessKey();

    String getGameId();

    String getLang();
}

package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

import java.util.Locale;

/** The stored session's access key, the SDK's game id and the device language. */
public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {
    @Override
    public String getAccessKey() {
        return IGGSession.restoreAsCurrent().getAccesskey();
    }

    @Override
    public String getGameId() {
        return DRARIZO.sharedInstance().getGameId();
    }

    @Override
    public String getLang() {
        return Locale.getDefault().getLanguage();
    }
}

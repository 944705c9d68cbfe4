/*
 * Supplies the email verification code sender's parameters at call time. The secret key and game
 * ID come from the shared DRARIZO instance. The access key comes from the session that
 * IGGSession.restoreAsCurrent() returns.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

public class IGGEmailVerficationCodeSenderCompatDefaultProxy implements IGGEmailVerficationCodeSenderCompatProxy {
    public IGGEmailVerficationCodeSenderCompatDefaultProxy() {

    }

    @Override
    public String getSecretKey() {
        return DRARIZO.sharedInstance().getSecretKey();
    }

    @Override
    public String getAccesskey() {
        // The session is restored on every call rather than held in a field, so each call reads
        // whichever session is current then.
        return IGGSession.restoreAsCurrent().getAccesskey();
    }

    @Override
    public String getGameId() {
        return DRARIZO.sharedInstance().getGameId();
    }
}

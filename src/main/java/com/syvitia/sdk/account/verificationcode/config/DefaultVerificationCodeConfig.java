package com.syvitia.sdk.account.verificationcode.config;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

/** The SDK's game and secret key and the stored session's access key; not in test mode. */
public class DefaultVerificationCodeConfig implements VerificationCodeConfig {
    @Override
    public String getSecretKey() {
        return DRARIZO.sharedInstance().getSecretKey();
    }

    @Override
    public String getAccesskey() {
        return IGGSession.restoreAsCurrent().getAccesskey();
    }

    @Override
    public String getGameId() {
        return DRARIZO.sharedInstance().getGameId();
    }

    @Override
    public boolean isTestMode() {
        return false;
    }
}

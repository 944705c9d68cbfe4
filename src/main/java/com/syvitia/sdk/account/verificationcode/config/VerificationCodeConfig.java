package com.syvitia.sdk.account.verificationcode.config;

/** The keys and game a phone verification code is requested with. */
public interface VerificationCodeConfig {
    String getSecretKey();

    String getAccesskey();

    String getGameId();

    boolean isTestMode();
}

/*
 * Lets the email code sender read its secret key, access key and game ID lazily.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

/**
 * IGGEmailVerficationCodeSender 接口兼容层代理，用于动态获取参数
 */
public interface IGGEmailVerficationCodeSenderCompatProxy {
    String getSecretKey();

    String getAccesskey();

    String getGameId();
}

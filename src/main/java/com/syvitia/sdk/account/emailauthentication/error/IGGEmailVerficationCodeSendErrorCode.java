/*
 * Integer error codes for sending an email verification code, kept as interface constants. All
 * fifteen values are distinct and lie between 100001 and 100027, so they can share one switch
 * without clashing.
 */
package com.syvitia.sdk.account.emailauthentication.error;

public interface IGGEmailVerficationCodeSendErrorCode {
    int MISSING_SIGNED_KEY = 100001;
    int MISSING_EMAIL = 100002;
    int INVALID_EMAIL = 100003;
    int MISSING_M_GAME_ID = 100004;
    int INVALID_M_DATA = 100008;
    int SESSION_EXPIRED = 100007;

    int VERIFICATION_CODE_SEND_FAILED = 100010;
    int PRE_VALIDATION_FAILED = 100020;
    int ALREADY_SENT = 100021;
    int IP_LIMIT = 100022;
    int EMAIL_LIMIT = 100023;
    int IGGID_LIMIT = 100024;

    int EMAIL_ALREADY_BIND_OTHER_GAME = 100025;
    int EMAIL_ALREADY_BIND_THIS_GAME = 100026;

    int IGGID_HAS_BIND_EMAIL = 100027;
}

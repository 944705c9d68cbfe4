/*
 * Builds a fixed, read-only map for each account operation when the class loads. Each map sends
 * the transport failure codes to that operation's own SDK error codes. All maps are shared static
 * fields, and series is the only place their contents are made.
 */
package com.syvitia.sdk.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Per account operation, the SDK error code for each transport failure that
 * IGGException.createException looks up. An operation whose unknown-error code is N reports a
 * network failure (3000 bad URL, 4000 no connection) as N+1 and a failed server reply (6000) as
 * N+2, the same series its own handlers use for the rest (N+3 business, N+4 data format).
 */
public class IGGErrorCodeMaps {
    /**
     * Worked case: series(110201) maps 3000 and 4000 to 110202 and 6000 to 110203.
     */
    public static final Map<String, String> GUEST_LOGIN_CODE_MAP = series(110201);
    public static final Map<String, String> CHECK_EMAIL_BIND_STATE_CODE_MAP = series(110301);
    public static final Map<String, String> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = series(110401);
    public static final Map<String, String> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = series(110501);
    public static final Map<String, String> CHECK_DEVICE_BIND_STATE_CODE_MAP = series(110601);
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP = series(110701);
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP = series(110801);
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP = series(110901);
    public static final Map<String, String> EMAIL_LOGIN_CODE_MAP = series(111001);
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = series(111201);
    /**
     * Mobile binding's series takes 111401 to 111405, so third-party binding can start at 111406
     * in the same block without overlap.
     */
    public static final Map<String, String> BIND_MOBILE_PHONENUMBER_CODE_MAP = series(111401);
    public static final Map<String, String> BIND_THIRDPARTY_ACCOUNT_CODE_MAP = series(111406);
    public static final Map<String, String> REQUEST_BINDING_PROFILE_CODE_MAP = series(111501);
    /**
     * Email bind with password (111605) and with a verification code (111610) are also five apart,
     * so their N+1 to N+4 codes never collide.
     */
    public static final Map<String, String> EMAIL_BIND_WITH_PASSWORD_CODE_MAP = series(111605);
    public static final Map<String, String> EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP = series(111610);
    public static final Map<String, String> REQUEST_VERIFY_ACCESSTOKEN_CODE_MAP = series(111901);
    public static final Map<String, String> REQUEST_ACCOUNT_INFO_CODE_MAP = series(112101);
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP = series(112201);
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP = series(112301);
    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP = series(112401);
    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP = series(112501);
    public static final Map<String, String> SEND_EMAIL_VERIFICATIONCODE_RESET_CODE_MAP = series(112601);
    public static final Map<String, String> MODIFY_EMAIL_PASSWORD_CODE_MAP = series(113001);
    public static final Map<String, String> RESET_EMAIL_PASSWORD_CODE_MAP = series(113101);
    public static final Map<String, String> REQUEST_SSO_TOKEN_FOR_WEB_CODE_MAP = series(113201);

    /**
     * Keys and values are decimal strings. A transport code that is not one of the three keys,
     * such as 5000, has no entry, and get returns null for it.
     */
    private static Map<String, String> series(int unknownCode) {
        Map<String, String> map = new HashMap<>();
        map.put("3000", String.valueOf(unknownCode + 1));
        map.put("4000", String.valueOf(unknownCode + 1));
        map.put("6000", String.valueOf(unknownCode + 2));
        // The unmodifiable wrapper makes put on these shared maps throw
        // UnsupportedOperationException, so one caller cannot change another's codes.
        return Collections.unmodifiableMap(map);
    }
}

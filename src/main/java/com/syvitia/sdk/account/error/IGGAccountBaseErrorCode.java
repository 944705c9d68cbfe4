/*
 * Base account error codes 1007 to 1009, kept as interface constants.
 */
package com.syvitia.sdk.account.error;

public interface IGGAccountBaseErrorCode {
    int ERROR_FOR_TRANSFER_BUT_REQUEST_OK = 1009;
    int ERROR_FOR_IGGID_EMPTY = 1008;
    int ERROR_FOR_LOGIN_ERROR = 1007;
}

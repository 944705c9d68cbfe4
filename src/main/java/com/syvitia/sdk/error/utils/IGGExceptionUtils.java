/*
 * Builds a two-level exception: an outer one with the given code and situation, wrapping an inner
 * one whose code is the decimal text of the integer, so 6000 becomes "6000".
 */
package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

public class IGGExceptionUtils {

    /**
     * 创建IGGException对象
     *
     * @param preErrorCode      错误码
     * @param situationCode     场景码
     * @param originalErrorCode 作为底层异常错误码
     */
    public static IGGException instantiatedIGGException(String preErrorCode, String situationCode, int originalErrorCode) {
        IGGException igge = IGGException.exception(preErrorCode, situationCode);
        IGGException exception = IGGException.exception(originalErrorCode + "");
        return igge.underlyingException(exception);

    }

}

/*
 * Error value carrying a code, a situation string, an optional suggestion and an optional inner
 * exception, which chain into a list of causes. Instances come only from the static factories,
 * since the constructor is private, and suggestion and underlyingException are fluent setters that
 * return the same object. The code "0" marks the no-error state tested by isNone and isOccurred.
 * createException wraps a lower-level exception under a mapped code, and getBaseErrorCode walks
 * the chain back down to the innermost code.
 */
package com.syvitia.sdk.error;

import java.util.Map;

public class IGGException extends Exception {
    /**
     * Code that noneException uses and isNone compares against; every other code, including null,
     * counts as occurred.
     */
    private final static String NONE_CODE = "0";

    private String code;
    private String situation;
    private String suggestion;
    private IGGException underlyingException;

    private IGGException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    /**
     * 当前无错
     */
    public boolean isNone() {
        return NONE_CODE.equals(code);
    }

    /**
     * 当前有错
     */
    public boolean isOccurred() {
        return !NONE_CODE.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getSituation() {
        return situation;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public IGGException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    public IGGException underlyingException(IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    /**
     * The code of the innermost cause (the service's own code under the SDK's), or this code.
     */
    public String getBaseErrorCode() {
        // Example: exception("A", "x").underlyingException(exception("3000")) yields "3000"; with
        // no inner exception it yields this object's own code.
        IGGException base = this;
        while (base.underlyingException != null) {
            base = base.underlyingException;
        }
        return base.code;
    }

    /**
     * 返回给前台的统一错误码
     */
    public String getReadableUniqueCode() {
        return code;
    }

    /**
     * 实例化IGGException
     */
    public static IGGException exception(String code, String suggestion, String situation, IGGException underlyingException) {
        IGGException exception = new IGGException(code, situation);
        exception.suggestion(suggestion).underlyingException(underlyingException);
        return exception;
    }

    /**
     * 实例化IGGException
     */
    public static IGGException exception(String code, String situation) {
        return new IGGException(code, situation);
    }

    /**
     * 实例化IGGException
     */
    public static IGGException exception(String code) {
        return new IGGException(code, "");
    }

    /**
     * 实例化一个空IGGException
     */
    public static IGGException noneException() {
        IGGException exception = new IGGException(NONE_CODE, "");
        exception.suggestion("").underlyingException(null);
        return exception;
    }

    /**
     * 获取异常对应的错误码
     */
    public static IGGException createException(IGGException exception, Map<String, String> map, String unknownCode) {
        // The outer code comes from the map, falling back to unknownCode when the inner code has
        // no entry or maps to null.
        String code = map.get(exception.getCode());
        if (code == null) {
            code = unknownCode;
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric inner code. For 3000 and
        // 4000 the mapped code is used with situation "32", and for 6000 with "20"; any other
        // value ignores the map and uses unknownCode with "10". In each branch the original
        // exception becomes the underlying one.
        switch (Integer.parseInt(exception.getCode())) {
            case 3000:
            case 4000:
                exception = IGGException.exception(code, "32").underlyingException(exception);
                break;
            case 6000:
                exception = IGGException.exception(code, "20").underlyingException(exception);
                break;
            default:
                exception = IGGException.exception(unknownCode, "10").underlyingException(exception);
                break;
        }
        return exception;
    }
}

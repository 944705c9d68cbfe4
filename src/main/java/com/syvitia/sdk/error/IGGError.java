/*
 * Holds an error's kind, its causing exception and a server code; the constructor is private, so
 * the four factories are the only way to build one, and the codeless factories store 0.
 */
package com.syvitia.sdk.error;

/** The older SDK error: a business or a remote error, with the server's code where there is one. */
public class IGGError {
    /**
     * Type tags; the factories only ever store one of these two in type.
     */
    private static final int BUSINESS = 1;
    private static final int REMOTE = 2;

    private final int type;
    private final int code;
    private final Exception exception;

    private IGGError(int type, Exception exception, int code) {
        this.type = type;
        this.exception = exception;
        this.code = code;
    }

    /**
     * True for both kinds the factories can set, so every built error reports true.
     */
    public boolean isOccurred() {
        return type == BUSINESS || type == REMOTE;
    }

    public static IGGError businessError(Exception e) {
        return new IGGError(BUSINESS, e, 0);
    }

    public static IGGError businessError(Exception e, int code) {
        return new IGGError(BUSINESS, e, code);
    }

    public static IGGError remoteError(Exception e) {
        return new IGGError(REMOTE, e, 0);
    }

    public static IGGError remoteError(Exception e, int code) {
        return new IGGError(REMOTE, e, code);
    }
}

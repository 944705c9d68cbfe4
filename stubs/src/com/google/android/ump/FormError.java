/*
 * Stand-in for UMP's form error (com.google.android.ump.FormError): a code (1 internal error,
 * 3 invalid operation) and a message.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

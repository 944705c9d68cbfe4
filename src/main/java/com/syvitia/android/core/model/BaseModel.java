package com.syvitia.android.core.model;

/** The community server's reply: code 1 is success, obj the payload. */
public class BaseModel<T> {
    private int code;
    private String message;
    private T obj;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getObj() {
        return obj;
    }
}

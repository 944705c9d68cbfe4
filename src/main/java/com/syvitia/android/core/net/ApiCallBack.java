package com.syvitia.android.core.net;

import com.syvitia.lib.core.callback.CallbackOwner;

/** The answer of one server call: code 1 is success, -1 a failed request. */
public abstract class ApiCallBack<T> {
    protected final CallbackOwner owner;

    public ApiCallBack(CallbackOwner owner) {
        this.owner = owner;
    }

    public abstract void onResult(int code, String message, T obj);

    public void onResult(int code, String message) {
        onResult(code, message, null);
    }
}

/*
 * Adapts a Runner result to an ApiCallBack. A reply passes on its code, message and payload. A
 * null reply or a thrown exception becomes code -1, with the error's text as the message.
 */
package com.syvitia.android.core.net;

import com.syvitia.android.core.model.BaseModel;

/** Hands a reply, or the failure of its request, to an ApiCallBack. */
public class WgSubscriber<T> {
    private final ApiCallBack<T> mCallBack;

    public WgSubscriber(ApiCallBack<T> callBack) {
        mCallBack = callBack;
    }

    public void onNext(BaseModel<T> obj) {
        if (obj == null) {
            onError(new IllegalStateException("empty reply"));
        } else {
            mCallBack.onResult(obj.getCode(), obj.getMessage(), obj.getObj());
        }
    }

    public void onError(Throwable e) {
        mCallBack.onResult(-1, String.valueOf(e));
    }
}

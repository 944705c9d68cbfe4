package com.syvitia.android.core.control;

import android.os.Handler;
import android.os.Looper;

/** Runs results on the main thread. */
public class UIThread {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}

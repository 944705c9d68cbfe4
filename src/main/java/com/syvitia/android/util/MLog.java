package com.syvitia.android.util;

import android.util.Log;

/** The SDK's log, under the tag "WeGamersSDK" unless one is given. */
public class MLog {
    private static final String TAG = "WeGamersSDK";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

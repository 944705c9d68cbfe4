/*
 * Writes business-flow log lines at info or warning level under one shared tag, prefixing each
 * message with its business type in parentheses.
 */
package com.syvitia.util;

import android.util.Log;

public class IGGBusinessFlowLogger {
    private static final String TAG = "BusinessFlow";

    public static void logi(String businessType, String message) {
        Log.i(TAG, formatMessage(businessType, message));
    }

    public static void logw(String businessType, String message) {
        Log.w(TAG, formatMessage(businessType, message));
    }

    /**
     * For example, type "login" and message "start" give "(login)start", with no space added.
     */
    private static String formatMessage(String businessType, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(businessType).append(")").append(message);

        return builder.toString();
    }
}

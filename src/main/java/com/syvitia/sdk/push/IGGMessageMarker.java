/*
 * Reports push-message states to the server and classifies the app's run state as a state string.
 * onMessage and onMessageUpdateState read messageId and messageState extras from an Intent, and
 * both end in onMessageRead, which sends one markMessage request through a new
 * IGGMobileDeviceService. Its listener only logs the result, so a failed mark is neither retried
 * nor reported to the caller.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

public class IGGMessageMarker {

    private static final String TAG = "IGGMessageMarker";

    public static void onMessage(Intent intent) {

        // Requires an intent carrying extras; messageId and messageState are passed on as found,
        // null included.
        String messageId = intent.getExtras().getString("messageId");
        String messageState = intent.getExtras().getString("messageState");

        Log.i(TAG, "Received messageId: " + messageId);
        Log.i(TAG, "State of queue to be updated to: " + messageState);

        onMessageRead(messageId, messageState);
    }

    public static void onMessageUpdateState(Intent intent) {

        // Does nothing for a missing intent, missing extras, or a null or empty messageId.
        if ((intent == null) || (intent.getExtras() == null)) {
            return;
        }

        String messageId = intent.getExtras().getString("messageId");
        String messageState = intent.getExtras().getString("messageState");

        if (messageId == null) {
            return;
        }
        if (messageId.equals("")) {
            return;
        }
        // Only state "2" is acted on and is reported as "3"; an intent with messageState "4" or
        // none at all sends no request.
        if ((messageState != null) && (messageState.equals("2"))) {
            onMessageRead(messageId, "3");
        }
    }

    public static void onMessageRead(String messageId, String messageState) {
        IGGMobileDeviceService mobileDeviceService = new IGGMobileDeviceService();
        mobileDeviceService.markMessage(messageId, messageState, new IGGMobileDeviceService.MessageMarkingListener() {
            @Override
            public void onMessageMarkingFinished(IGGException e) {
                if (e.isNone() == true) {
                    Log.i(TAG, "onMessageRead success");
                } else {
                    Log.i(TAG, "onMessageRead failed");
                }
            }
        });
    }

    /**
     * Offline and background both yield "2" and only a running app in the foreground yields "5";
     * the foreground check runs only after isAPPRun has returned true.
     */
    public static String getAPPState(Context context) {
        String appState = "2";
        if (DeviceUtil.isAPPRun(context) == false) {
            Log.i(TAG, "Received message when app is offline");
            /*
             * game offline
             */
            appState = "2";
        } else if (SDKBackgroundUtil.isDRARIZOAppInForeground(context)) {
            Log.i(TAG, "Received message when app in foreground");
            /*
             * foreground
             */
            appState = "5";
        } else {
            Log.i(TAG, "Received message when app in background");
            /*
             * background game offline
             */
            appState = "2";
        }

        return appState;
    }
}

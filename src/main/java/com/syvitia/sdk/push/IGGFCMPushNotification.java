/*
 * FCM provider for the base push lifecycle, kept as a lazily created singleton. Support requires
 * Google Play Services to report SUCCESS, the token comes from FirebaseInstanceId, the push type
 * is FCM, and a request to register again re-runs initialize with the current session's IGGID.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.account.IGGSession;

public class IGGFCMPushNotification extends IGGBasePushNotification {
    private static final String TAG = "FCMPush";
    private static IGGFCMPushNotification instance;

    public synchronized static IGGFCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new IGGFCMPushNotification();
        }

        return instance;
    }

    private IGGFCMPushNotification() {
    }

    /**
     * Any result other than SUCCESS counts as unsupported, including results the user could
     * resolve.
     */
    @Override
    public boolean isSupported() {

        // Check device for Play Services APK.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
            return false;
        }

        return true;
    }

    @Override
    protected String getPushToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    protected String getPushType() {
        return IGGPushType.FCM.toString();
    }

    /**
     * Nothing FCM-specific is released on teardown.
     */
    @Override
    public void onUninitialized() {

    }

    @Override
    protected void onNeedReregister() {
        // Requires IGGSession.currentSession to be set whenever an SDK value changes.
        initialize(IGGSession.currentSession.getIGGId());
    }
}

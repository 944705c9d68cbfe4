/*
 * Reacts to a Firebase token refresh by handing the new token to the FCM push singleton for device
 * registration on a new thread. This happens only when a current session with a non-null IGGID
 * exists; otherwise the refreshed token is only logged.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.DeviceUtil;

public class IGGFCMInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        // The token is read from FirebaseInstanceId rather than passed in, and it can be null.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        register(refreshedToken);
    }

    private void register(final String regId) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (IGGSession.currentSession != null && IGGSession.currentSession.getIGGId() != null) {
                    IGGFCMPushNotification.sharedInstance().register(regId, DeviceUtil.getAdvertisingId(getApplicationContext()));
                }

            }
        }).start();
    }
}

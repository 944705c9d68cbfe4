/*
 * Firebase Cloud Messaging implementation of the base client, used as a lazily created singleton.
 * initSDK runs the base setup, hands the activity to CCNativeFCMPuchMessage, and, when Google Play
 * Services is available, starts two asynchronous fetches: the FCM token and the Firebase
 * installation id. The callback that finishes second sees both values non-empty, calls
 * onNeedReregister to load the user id from InvokeHelper, and passes both ids to
 * SDKManager.checkAdmobToken. getPushToken returns the cached token, so it is empty until the
 * token fetch succeeds.
 */
package com.evvedor;

import android.app.Activity;
import android.util.Log;

import com.InvokeHelper;
import com.SDKManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

public class CCFCMPushNotification extends CCBasePushNotification {
    private final static String TAG = "FCMPush";

    /**
     * Created on the first sharedInstance call; the method is synchronized so concurrent first
     * calls build only one instance.
     */
    private static CCFCMPushNotification instance = null;

    /**
     * Cached FCM token; empty until the token fetch succeeds.
     */
    private String mToken = "";
    /**
     * Cached Firebase installation id; empty until the installation-id fetch succeeds.
     */
    private String mFirebaseInstallationId = "";

    public synchronized static CCFCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new CCFCMPushNotification();
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        super.initSDK(activity);

        CCNativeFCMPuchMessage.init(activity);

        // Without Play Services neither fetch starts, so getPushToken keeps returning an empty
        // token.
        if (!isSupported()) {
            System.out.println("====================================== CCFCMPushNotification isSupported: fasle");
            return;
        }

        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    Log.d("Installations", "Token ID: " + task.getResult());
                    mToken = task.getResult();

                    // Both values are needed; if the installation id is still pending, its own
                    // callback performs this step once it arrives.
                    if (!mToken.isEmpty() && !mFirebaseInstallationId.isEmpty()) {
                        onNeedReregister();
                        SDKManager.getInstance().checkAdmobToken(mToken, mFirebaseInstallationId);
                    }
                }
            });

            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        Log.d("Installations", "Installation ID: " + task.getResult());
                        mFirebaseInstallationId = task.getResult();

                        // Same check as in the token callback, so the step runs once both fetches
                        // are done, in either order; if either fetch fails it does not run.
                        if (!mToken.isEmpty() && !mFirebaseInstallationId.isEmpty()) {
                            onNeedReregister();
                            SDKManager.getInstance().checkAdmobToken(mToken, mFirebaseInstallationId);
                        }
                    } else {
                        Log.e("Installations", "Unable to get Installation ID");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupported() {
        boolean ret = false;
        int errorCode = ConnectionResult.SERVICE_INVALID;
        try {
            errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        if (errorCode != ConnectionResult.SUCCESS) {
            Log.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    protected String getPushToken() {
        System.out.println("====================================== getPushToken :" + mToken);
        return mToken;
    }

    @Override
    protected void onNeedReregister() {
        // Re-reads the user id from InvokeHelper; initialize ignores an empty id and keeps the
        // earlier one.
        this.initialize(InvokeHelper.GetIggId());
    }

    @Override
    protected void onUninitialized() {
    }
}

/*
 * Base push-notification client that keeps the device's push token registered with the server for
 * one user id and one game id. initSDK must run first: it reads the device serial, Android id,
 * language and context from InvokeHelper, creates the profile that persists the last registered
 * user id, token and game id, and reads the game id from string resources. initialize then sets
 * the user id, and register compares the current token and ids with the stored ones, registering
 * on a background thread only when they differ. Subclasses supply the token, the support check and
 * the re-register and teardown hooks, and uninitialize unregisters and clears the stored token.
 */
package com.evvedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.InvokeHelper;
import com.RegisterDevice;
import com.syvitia.castleclash.R;
import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.sdk.push.IIGGPushNotification;
import com.syvitia.util.DeviceUtil;

public abstract class CCBasePushNotification implements IIGGPushNotification {
    private static final String TAG = "IGGBasePushNotification";
    protected Context context;
    /**
     * User id used for registration; it stays empty until initialize receives a non-empty id, and
     * register does nothing while it is empty.
     */
    private String IGGID = "";
    private String gameId="";
    /**
     * Persisted record of the last successful registration (user id, token, game id), written by
     * doRegister, compared by IsInitialized and cleared of its token by unRegister.
     */
    private IGGPushNotificationProfile pushNotificationProfile;
    private String serialId = "";
    private String androidId = "";
    private String language = "";
    /**
     * Static, so the activity from the most recent initSDK call is shared by all instances;
     * register's worker thread reads it to get the advertising id.
     */
    private static Activity mActivity;

    /**
     * IsInitialized, register, unRegister and uninitialize all dereference fields set here, so
     * this must be called before them.
     */
    public void initSDK(Activity activity) {
        serialId = InvokeHelper.getMobileSerialId();
        androidId = InvokeHelper.GetAndroidId();
        language = InvokeHelper.getLanguage();
        context = InvokeHelper.GameInstance;
        pushNotificationProfile = new IGGPushNotificationProfile(context);
        gameId = context.getString(R.string.ServerUtilities_Reigter_Game_ID);
        mActivity = activity;
        System.out.println("====================================== CCBasePushNotification gameId :" + gameId);
    }

    /**
     * Status codes carried as the int extra of notifyState's broadcast; failure codes are negative
     * and success codes positive.
     */
    public static class IGG_PUSH_SERVICE_STATE {
        public static final int PUSH_SERVICE_INIT_FAIL = -1;
        public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
        public static final int PUSH_SERVICE_UNINIT_FAIL = -2;
        public static final int PUSH_SERVICE_UNINIT_SUCCESS = 2;
    }

    public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";

    /**
     * Stores the user id used for registration, unless it is null or empty.
     *
     * @param GPCId the user IGGID
     */
    @Override
    public void initialize(String GPCId) {
        // A null or empty id is ignored, so any id set earlier is kept.
        if (GPCId != null && !GPCId.isEmpty()) {
            IGGID = GPCId;
        }
    }

    /**
     * True only when a non-empty token exists and the stored user id, token and game id all equal
     * the current ones; for example, a new token from the subclass makes this false and lets
     * register run again.
     */
    public boolean IsInitialized() {
        String currentToken = this.getPushToken();
        if (currentToken == null || currentToken.isEmpty()) {
            return false;
        }
        String GUserId = pushNotificationProfile.currentIGGId();
        String gpcToken = pushNotificationProfile.currentRegId();
        String userGameId = pushNotificationProfile.currentGameId();
        if (IGGID.equals(GUserId)  &&
                currentToken.equals(gpcToken) && gameId.equals(userGameId)) {
            return true;
        }

        return false;
    }

    /**
     * Returns early without a user id, on an unsupported device, or when already registered with
     * identical data; otherwise registration runs off the calling thread.
     */
    public void register() {
        if (IGGID == null || IGGID.isEmpty()) {
            return;
        }
        if (!isSupported()) {
            return;
        }

        if (IsInitialized()) {
            return;
        }

        // A new thread is started on each call; exceptions are printed and not rethrown, so the
        // caller gets no result or error.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The real register function of IGG push service
                    String token = getPushToken();
                    System.out.println("====================================== register pushToken :" + token);
                    System.out.println("====================================== register IGGID :" + IGGID);
                    if (!TextUtils.isEmpty(token)) {
                        // The advertising id is fetched here on the worker thread, which needs
                        // mActivity to have been set by initSDK.
                        doRegister(token, DeviceUtil.getAdvertisingId(mActivity.getApplication()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * The profile is updated only when RegisterDevice.register returns true, so a failed
     * registration leaves IsInitialized false and a later register call retries.
     */
    private void doRegister(String token, String advertisingId) {
        if (RegisterDevice.register(context,
                IGGID, getPushType(), token,
                InvokeHelper.tz, InvokeHelper.country, serialId,
                advertisingId, language)) {
            try {
                pushNotificationProfile.setIGGId(IGGID);
                pushNotificationProfile.setRegId(token);
                pushNotificationProfile.setGameId(gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uninitializes the push service. This method will {@link #unRegister(String)} your device
     * and call {@link #onUninitialized()} to uninitialize the internal
     * resources of your PushService.
     */
    @Override
    public void uninitialize() {
        uninitializePushService(true);
    }


    /**
     * With shouldDoUnRegister the stored token is unregistered first; onUninitialized runs only
     * when isSupported reports true.
     */
    private void uninitializePushService(boolean shouldDoUnRegister) {
        if (shouldDoUnRegister) {
            unRegister(getRegistrationId());
        }
        if (isSupported()) {
            onUninitialized();
        }
    }

    @Override
    public void onDestroy() {
    }

    //================== Abstract Methods ==================//


    /**
     * @return the push notification token.
     */
    protected abstract String getPushToken();


    /**
     * Need reregister
     */
    protected abstract void onNeedReregister();


    /**
     * Do your Push Notification terminal job here.
     */
    protected abstract void onUninitialized();

    // ================================================//

    public void onNewToken() {
    }

    /**
     * A null or empty id is skipped; otherwise the server unregistration uses the game id, then
     * the stored token is cleared, which makes IsInitialized return false.
     */
    public void unRegister(String registrationId) {
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }
        RegisterDevice.unregister(context, gameId, registrationId);
        pushNotificationProfile.setRegId("");
    }

    private String getRegistrationId() {
        return pushNotificationProfile.currentRegId();
    }

    /**
     * Broadcasts the state under IGG_PUSH_SERVICE_STATE_ACTION with the code in
     * IGG_PUSH_SERVICE_STATE_EXTRA_KEY; without a context it only logs a warning.
     */
    private void notifyState(int state) {
        Log.i(TAG, "notifyState:" + state);
        if (context == null) {
            Log.w(TAG, "notifyState:context == null");
            return;
        }
        Intent intent = new Intent(IGG_PUSH_SERVICE_STATE_ACTION);
        intent.putExtra(IGG_PUSH_SERVICE_STATE_EXTRA_KEY, state);
        context.sendBroadcast(intent);
    }

    /**
     * Push type passed to RegisterDevice.register: 6 when InvokeHelper.IsAmazon() is true,
     * otherwise 8; subclasses may override it.
     */
    protected int getPushType() {
        if (InvokeHelper.IsAmazon()) {
            return 6;
        } else {
            return 8;
        }
    }
}

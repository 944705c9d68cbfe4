/*
 * Shared lifecycle for push providers: a subclass supplies the token, push type, support check and
 * two hooks, while this class registers the device through IGGMobileDeviceService and broadcasts
 * each outcome as an int extra under IGG_PUSH_SERVICE_STATE_ACTION. initialize starts a thread
 * that fetches the token and registers; the service then calls onDeviceRegistrationFinished, which
 * broadcasts the result and, on success, stores IGGID, token, game id and app version in
 * IGGPushNotificationProfile. uninitialize unregisters the stored token and clears the stored
 * infos once that succeeds. An SDK value change tears down without unregistering and asks the
 * subclass to register again. Receivers added with registerReceiver hear these broadcasts until
 * onDestroy.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOObservior;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IGGBasePushNotification implements DRARIZOObservior, IIGGPushNotification, IGGMobileDeviceService.DeviceRegistrationListener, IGGMobileDeviceService.DeviceUnregistrationListener {
    private static final String TAG = "IGGBasePushNotification";

    /**
     * Pairs setup with teardown: initialize flips it from false to true and
     * uninitializePushService flips it back, so each runs once per cycle.
     */
    protected AtomicBoolean isInitialized;
    private String IGGID;
    private String registrationId;
    protected Context context;
    private IGGMobileDeviceService mobileDeviceService;
    private String gameId = "";

    private IGGPushNotificationProfile pushNotificationProfile;

    public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";

    /**
     * Values sent in the state extra: 1 and -1 report registration success or failure, 2 and -2
     * report unregistration success or failure.
     */
    static public class IGG_PUSH_SERVICE_STATE {
        public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
        public static final int PUSH_SERVICE_INIT_FAIL = -1;
        public static final int PUSH_SERVICE_UNINIT_SUCCESS = 2;
        public static final int PUSH_SERVICE_UNINIT_FAIL = -2;
    }

    private ArrayList<BroadcastReceiver> registeredMessageReceivers;

    public IGGBasePushNotification() {
        isInitialized = new AtomicBoolean(false);
        // Observer registration happens in the constructor, so every SDK value change reaches
        // SDKValueChanged for as long as this object lives.
        DRARIZO.sharedInstance().addValueObservor(this);
        context = DRARIZO.sharedInstance().getApplication();
        mobileDeviceService = new IGGMobileDeviceService();
        pushNotificationProfile = new IGGPushNotificationProfile(context);
        registeredMessageReceivers = new ArrayList<>();
    }

    @Override
    public void SDKValueChanged(String key, String value) {
        // Passing false keeps the server-side registration; only the local flag is reset before
        // the subclass registers again.
        uninitializePushService(false);
        onNeedReregister();
    }

    @Override
    public void initialize(String IGGID) {
        // The id is stored before the guard, so a call made while already initialized still
        // changes the IGGID used by a later registration callback.
        this.IGGID = IGGID;

        // The flag is set before the support check, so on an unsupported device later calls also
        // return here until uninitialize resets it.
        if (!isInitialized.compareAndSet(false, true)) {
            return;
        }

        if (isSupported() == false) {
            return;
        }

        register();
    }

    /**
     * Runs getPushToken on a new thread; a null or empty token skips registration, and
     * registrationId keeps that empty value.
     */
    private void register() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String regId = getPushToken();
                registrationId = regId;

                Log.i(TAG, "registrationId :" + registrationId);
                Log.e(TAG, "IGGID:" + IGGID);
                if (TextUtils.isEmpty(regId) == false) {
                    register(regId, DeviceUtil.getAdvertisingId(DRARIZO.sharedInstance().getApplication()));
                }

            }
        }).start();
    }
    /**
     * Sends the token, the previously stored token when it differs, and the current IGGID; gameId
     * is refreshed from DRARIZO so that a successful callback stores the same game id that was
     * registered.
     */
    public void register(String regId, String adId) {
        registrationId = regId;
        gameId= DRARIZO.sharedInstance().getGameId();
        Log.i(TAG, "retry  register:"+registrationId);
        mobileDeviceService.registerDevice(getPushType(), registrationId, getCommitOldRegId(regId, pushNotificationProfile.currentRegId()), IGGID, adId, this);
    }

    /**
     * 需要换行的前提下使用该方法进行注册，，重新普通状态下请使用register(String regId, String adId)方法。
     * @param context 上下文
     * @param regId 推送注册ID
     * @param iggId 主帐号ID
     * @param gameId 游戏ID
     * @param adId 广告ID
     */
    public void register(Context context, String regId,String iggId,String gameId, String adId) {
        // Replaces context and profile, so later broadcasts and stored infos use the given
        // context; receivers already added move to the given context.
        ArrayList<BroadcastReceiver> receivers = new ArrayList<>(registeredMessageReceivers);
        unregisterMessageReceivers();
        this.context = context;
        for (BroadcastReceiver receiver : receivers) {
            if (receiver != null) {
                registerReceiver(receiver);
            }
        }
        pushNotificationProfile = new IGGPushNotificationProfile(context);
        registrationId = regId;
        IGGID=iggId;
        this.gameId=gameId;
        Log.i(TAG, "retry  register:"+registrationId);
        mobileDeviceService.registerDevice(this.context,this.gameId,getPushType(), registrationId, getCommitOldRegId(registrationId, pushNotificationProfile.currentRegId()), IGGID, adId, this);
    }

    /**
     * Returns the old token only when it differs from the new one, otherwise empty, and null
     * becomes empty: new "b" with old "a" gives "a", new "a" with old "a" gives "", new "b" with
     * old null gives "".
     */
    private String getCommitOldRegId(String newRegId,String oldRegId){
        String regId="";
        if (!TextUtils.equals(newRegId,oldRegId)){
            regId=oldRegId;
        }
        return regId==null?"":regId;
    }

    @Override
    public void onDeviceRegistrationFinished(IGGException ex) {
        // The stored values are the fields as they are at callback time, so a register call made
        // in between decides what is saved.
        if (ex.isNone() == true) {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS);
            storePushNotificationInfos(IGGID, registrationId, gameId, DeviceUtil.getAppVersionCode(context));
        } else {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_FAIL);
        }
    }

    @Override
    public void uninitialize() {
        uninitializePushService(true);
    }

    /**
     * Only acts when initialized; the token unregistered is the one saved in the profile, not the
     * registrationId field.
     */
    private void uninitializePushService(boolean unregisterDevice) {
        if (!isInitialized.compareAndSet(true, false)) {
            return;
        }

        if (unregisterDevice) {
            unRegister(getRegistrationId());
        }

        // By this point the flag is already cleared and any unregistration already sent; only the
        // subclass hook is skipped on unsupported devices.
        if (isSupported() == false) {
            return;
        }
        this.onUninitialized();
    }

    protected abstract void onUninitialized();

    @Override
    public void onDestroy() {
        unregisterMessageReceivers();
    }

    private String getRegistrationId() {
        return pushNotificationProfile.currentRegId();
    }

    /**
     * A null or empty token sends no request, so no unregistration callback and no state broadcast
     * follow.
     */
    public void unRegister(String regId) {
        if(TextUtils.isEmpty(regId)==false){
            mobileDeviceService.unregisterDevice(regId, this);
        }

    }

    @Override
    public void onDeviceUnregistrationFinished(IGGException ex) {
        if (ex.isNone() == true) {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS);
            // Success overwrites the stored infos with empty strings and version zero.
            storePushNotificationInfos("", "", "", 0);
        } else {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_FAIL);
        }
    }

    public void storePushNotificationInfos(String IGGID, String regId, String gameId, int appVersion) {
        if (pushNotificationProfile == null) {
            Log.w(TAG, "storePushNotificationInfos:pushNotificationProfile == null");
            return;
        }
        pushNotificationProfile.storePushNotificationInfos(IGGID, regId, gameId, appVersion);
    }

    private void notifyState(int pushServiceState) {
        Log.i(TAG, "notifyState:"+pushServiceState);
        // Without a context nothing is broadcast, so listeners miss this state change.
        if (context == null) {
            Log.w(TAG, "notifyState:context == null");
            return;
        }
        Intent pushServiceStateIntent = new Intent(IGG_PUSH_SERVICE_STATE_ACTION);
        pushServiceStateIntent.putExtra(IGG_PUSH_SERVICE_STATE_EXTRA_KEY, pushServiceState);
        context.sendBroadcast(pushServiceStateIntent);
    }

    /**
     * Each unregister call is caught on its own so that one receiver the current context does not
     * know cannot stop the rest; the list is emptied afterward in every case.
     */
    private void unregisterMessageReceivers() {
        for (BroadcastReceiver messageReceiver : registeredMessageReceivers) {
            if (messageReceiver == null) {
                continue;
            }

            try {
                context.unregisterReceiver(messageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        registeredMessageReceivers.clear();
    }

    public void registerReceiver(BroadcastReceiver messageReceiver) {
        // Receivers hear only the push-state broadcasts, and each is remembered so that
        // unregisterMessageReceivers can remove it.
        context.registerReceiver(messageReceiver, new IntentFilter(IGG_PUSH_SERVICE_STATE_ACTION));
        registeredMessageReceivers.add(messageReceiver);
    }

    /**
     * Called after an SDK value change has reset local state, to start registration again.
     */
    protected abstract void onNeedReregister();

    /**
     * Called on a background thread from register; a null or empty result stops registration.
     */
    protected abstract String getPushToken();

    protected abstract String getPushType();

}

/*
 * Persists push registration state in a LocalStorage store named "igg_push_storage_message". That
 * state is the user id, registration id, game id, app version code, last registration time and a
 * custom-handling flag. storePushNotificationInfos writes all of them and stamps the current time,
 * and isExpire later measures against that stamp. Setters are synchronized on the instance.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.util.Log;

import com.syvitia.util.LocalStorage;

public class IGGPushNotificationProfile {
    /**
     * 1000*60*60*24 = 86,400,000 ms, which is one day. This fits in int arithmetic because it is
     * below 2,147,483,647.
     */
    private static final long EXPIRE_TIMESTAMP = 1000 * 60 * 60 * 24;
    private static final String IGG_PUSH_NOTIFICATION_PROFILE_NAME = "igg_push_storage_message";
    private static final String TAG = "PushNotificationProfile";

    private static final String IGGID_KEY = "iggId";
    private static final String PUSH_MESSAGE_HANDLE_FLAG = "pushMessageHandleFlag";
    private static final String REGID = "regId";
    private static final String GAMEID = "game_id";
    private static final String REGISTER_TIMESTAMP = "last_register_timestamp";
    private static final String APP_VERSION = "appVersion";
    private LocalStorage storage;

    public IGGPushNotificationProfile(Context context) {
        storage = new LocalStorage(context, IGG_PUSH_NOTIFICATION_PROFILE_NAME);
    }

    public boolean isCustomHandleMessage() {
        return storage.readBoolean(PUSH_MESSAGE_HANDLE_FLAG);
    }

    public synchronized void setCustomHandleMessageFlag(boolean flag) {
        storage.writeBoolean(PUSH_MESSAGE_HANDLE_FLAG, flag);
    }

    public String currentIGGId() {
        return storage.readString(IGGID_KEY);
    }

    /**
     * A null id is stored as an empty string, so readers get "" back rather than null for a value
     * written here. setRegId and setGameId follow the same rule.
     */
    public synchronized void setIGGId(String IGGID) {
        if (IGGID == null) {
            IGGID = "";
        }
        storage.writeString(IGGID_KEY, IGGID);
    }

    public String currentRegId() {
        return storage.readString(REGID);
    }

    public synchronized void setRegId(String regId) {
        if (regId == null) {
            regId = "";
        }
        storage.writeString(REGID, regId);
    }

    public String currentGameId() {
        return storage.readString(GAMEID);
    }

    public synchronized void setGameId(String gamdId) {
        if (gamdId == null) {
            gamdId = "";
        }
        storage.writeString(GAMEID, "" + gamdId);
        Log.i(TAG, "GameId:" + storage.readString(GAMEID));
    }

    public int currentAppVersion() {
        return storage.readInt(APP_VERSION);
    }

    public synchronized void setAppVersion(int appVersion) {
        storage.writeInt(APP_VERSION, appVersion);
    }

    private long currentRegisterTimestamp() {
        return storage.readLong(REGISTER_TIMESTAMP);
    }

    private synchronized void setRegisterTimestamp(long timeStamp) {
        storage.writeLong(REGISTER_TIMESTAMP, timeStamp);
    }

    /**
     * The comparison is strictly greater. Registered at T, a check at T+86,400,000 gives false and
     * a check at T+86,400,001 gives true.
     */
    public boolean isExpire() {
        long currentTimestamp = System.currentTimeMillis();
        Log.i(TAG, "currentTimeMillis - currentRegisterTimestamp() = " + (currentTimestamp - currentRegisterTimestamp()));
        return currentTimestamp - currentRegisterTimestamp() > EXPIRE_TIMESTAMP;
    }

    public void storePushNotificationInfos(String iggID, String registrationId, String gameId, int crrentVersionCode) {
        setIGGId(iggID);
        setRegId(registrationId);
        setGameId(gameId);
        setAppVersion(crrentVersionCode);
        // The timestamp is written last, after all the other fields have been stored.
        setRegisterTimestamp(System.currentTimeMillis());
    }
}

/*
 * Static helper that ties one activity to Firebase Analytics, Remote Config and Firestore for ad
 * tracking. init must run first. It stores the activity, turns on analytics collection and creates
 * the shared remote config service. It then copies a comma-separated ad unit list from remote
 * config into default shared preferences, and only after that sets the init flag that most public
 * methods check. geteCPMAdUnitId later reads the list back from preferences. Messaging tokens are
 * kept in Firestore under the device ID and instance ID, and are rewritten only when the stored
 * one is missing or differs. Events carry device, instance and ad fields, and the consent helpers
 * switch all four consent types at once.
 */
package com.welroVan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.GlobeSetting;
import com.InvokeHelper;
import com.SDKManager;
import com.ads.AdsStaticInfo;
import com.af.AFEventManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.castleclash_tw.CastleClash;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import static com.welroVan.AdsConfig.FIREBASE_TAG;
import static com.welroVan.AdsConfig.FCM_TOKEN_TABLE;

public class AdFirebaseTracker {
    private static final String TAG = "CSMITH_AdFBTracker";
    /**
     * Key used both to look up the ad unit list in remote config and to store it in shared
     * preferences; init copies it from the game activity class, and while it is empty
     * geteCPMAdUnitId returns null.
     */
    public static String mRewardAdUnitConfig = "";
    private static Activity m_Activity = null;
    private static FirebaseAnalytics m_FirebaseAnalytics = null;
    private static RemoteConfigService m_RemoteConfigService = null;
    private static String m_DeviceId = null;
    private static String m_FirebaseInstanceId = null;
    /**
     * Set as the last step of init; until then the guarded methods return early, or return null,
     * so calling them before init does nothing.
     */
    private static boolean m_Init = false;

    private static SharedPreferences mSpref = null;
    private static FirebaseFirestore mFirestoreDB = null;
    /**
     * After init this holds the same instance as m_RemoteConfigService, because init fills it
     * through getRemoteConfigService.
     */
    private static RemoteConfigService mRemoteConfigService = null;

    public static void init(Activity activity) {
        m_Activity = activity;
        mRewardAdUnitConfig = CastleClash.m_RewardAdUnitConfig;
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(m_Activity.getApplicationContext());
        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        mRemoteConfigService = getRemoteConfigService();
        mSpref = PreferenceManager.getDefaultSharedPreferences(m_Activity);
        mFirestoreDB = FirebaseFirestore.getInstance();
        // Must run after mSpref is set and mRewardAdUnitConfig is copied, because it reads that
        // key and writes to preferences.
        loadAdUnitConfigApply();
        m_Init = true;
    }

    private static void loadAdUnitConfigApply() {
        String AdUnitConfig = mRemoteConfigService.getData(mRewardAdUnitConfig);
        // An empty remote value (Remote Config returns an empty string for a key with no value)
        // leaves the stored list untouched, so the last non-empty list survives.
        if (!AdUnitConfig.equals(""))
            mSpref.edit().putString(mRewardAdUnitConfig, AdUnitConfig).apply();
    }

    /**
     * Splits the stored list on commas, so "id1,id2" gives {"id1", "id2"}, and entries are not
     * trimmed; returns null before init, when the key is empty, or when nothing is stored yet.
     */
    public static String[] geteCPMAdUnitId() {
        if (!m_Init || mRewardAdUnitConfig.equals(""))
            return null;

        String adUnitIdList = mSpref.getString(mRewardAdUnitConfig, "");
        if (adUnitIdList.isEmpty())
            return null;

        return adUnitIdList.split(",");
    }

    public static void saveAdmobToken(String token) {
        if (!m_Init) return;
        // The current instance ID names the subcollection, so the token goes to
        // FCM_TOKEN_TABLE/<device ID>/<instance ID>/fcm_config, the path checkAdmobToken reads.
        String InstanceID = FirebaseInstanceId.getInstance().getId();
        saveToken(token, InstanceID);
    }

    private static void saveToken(String token, String fcmInstanceID) {
        if (!m_Init) return;
        try {
            Map<String, Object> user = new HashMap<>();
            user.put("token", token);

            // set replaces the whole fcm_config document with the single token field; the write
            // runs asynchronously and its outcome is only logged.
            mFirestoreDB.collection(FCM_TOKEN_TABLE)
                    .document(getDeviceID()).collection(fcmInstanceID).document("fcm_config")
                    .set(user)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(FIREBASE_TAG, "DocumentSnapshot set with ID: " + getDeviceID());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(FIREBASE_TAG, "Error adding document", e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkAdmobToken(String token, String fcmInstanceID) {
        if (!m_Init) return;
        try {
            // Logs only whether a token is present, never its value.
            Log.d(FIREBASE_TAG, "FCM Token:" + (token != null ? "<redacted>" : null));
            if (token != null) {
                mFirestoreDB.collection(FCM_TOKEN_TABLE)
                        .document(getDeviceID()).collection(fcmInstanceID).document("fcm_config").get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                // A failed read is only logged and causes no write; a successful
                                // read leads to a write only when the document is missing or holds
                                // a different token.
                                if (task.isSuccessful()) {
                                    Boolean fcmTokenMatched = false;
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        Log.d(FIREBASE_TAG, "fcm token data exists");
                                        Map<String, Object> data = document.getData();
                                        String dbToken = data.get("token").toString();

                                        if (dbToken.equals(token)) {
                                            Log.d(FIREBASE_TAG, "fcm token is consistent");
                                            fcmTokenMatched = true;
                                        }
                                    }
                                    if (!fcmTokenMatched) {
                                        saveToken(token, fcmInstanceID);
                                        Log.d(FIREBASE_TAG, "upload FCM Token to firestore");
                                    }
                                } else {
                                    Log.d(FIREBASE_TAG, "get failed with ", task.getException());
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "ad_format" to name an AdFormatEnum constant exactly (Reward, Banner or
     * Interstitial) and "level" to be an integer string. For example, {ad_format=Reward, level=7}
     * sets user property rewarded_ads_level to "7" and requests a remote config fetch; since 7 >=
     * 6 it also logs the high-value event.
     */
    public static void setAdmobUserLevelProperty(Map<String, String> data) {
        if (!m_Init) return;
        String formatStr = data.get("ad_format");
        if (formatStr != null && !formatStr.equals("")) {
            String levelStr = data.get("level");
            AdFormatEnum adFormatEnum = null;
            try {
                adFormatEnum = AdFormatEnum.valueOf(formatStr);
                String levelType = adFormatEnum.getLevelType();
                m_FirebaseAnalytics.setUserProperty(levelType, levelStr);
                // Fetched values take effect only after a later activate.
                getRemoteConfigService().fetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An unknown format makes valueOf throw; that is caught above and leaves adFormatEnum
            // null, so no event is logged.
            if (adFormatEnum == null) {
                return;
            }
            if (levelStr != null && Integer.parseInt(levelStr) >= HIGH_ADS_LTV_LEVEL) {
                logHighAdsValueUserEvent();
            }
        }
    }

    private static final String HIGH_ADS_VALUE_USER = "high_ads_value_user_detected";
    /**
     * A level at or above this value counts as high value.
     */
    private static final int HIGH_ADS_LTV_LEVEL = 6;

    /**
     * Sends the same event name, with no parameters, to Firebase Analytics and to AFEventManager.
     */
    private static void logHighAdsValueUserEvent() {
        Bundle bundle = new Bundle();
        m_FirebaseAnalytics.logEvent(HIGH_ADS_VALUE_USER, bundle);
        AFEventManager.onAdseCPMTracker(HIGH_ADS_VALUE_USER);
        Log.i(TAG, "Firebase Event: " + HIGH_ADS_VALUE_USER + " has been successfully recorded");
    }

    /**
     * Skipped in test mode and before init. Only the first args value is sent, as ad_arg; any
     * others are ignored.
     */
    public static void logFirebaseEvent(String key, int adScene, String format, String where, String id_ad, String... args) {
        if (!AdsStaticInfo.getTesmode() && m_Init) {
            Bundle bundle = new Bundle();
            bundle.putString("device_id", getDeviceID());
            bundle.putString("fb_instance_id", getFirebaseInstanceId());
            bundle.putString("ad_format", format);
            bundle.putString("ad_scene", String.valueOf(adScene));
            bundle.putString("adunit_id", id_ad);
            bundle.putString("ad_placement", where);
            bundle.putString("ad_userid", InvokeHelper.GetIggId());
            if (args.length > 0)
                bundle.putString("ad_arg", args[0]);

            // Adds one extra key-value pair from GlobeSetting only when the SDK manager's
            // IsMultidexLanguage check returns true.
            if (SDKManager.getInstance().IsMultidexLanguage()) {
                bundle.putString(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);
            }

            m_FirebaseAnalytics.logEvent(key, bundle);
            Log.i(TAG, "Firebase Event: " + key + " has been successfully recorded");
        }
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return m_FirebaseAnalytics;
    }

    /**
     * Creates one RemoteConfigService on the first call and reuses it after that; it reads
     * m_Activity, so it needs init to have stored the activity.
     */
    public static RemoteConfigService getRemoteConfigService() {
        if (m_RemoteConfigService == null)
            m_RemoteConfigService = new RemoteConfigService(m_Activity.getApplicationContext());
        return m_RemoteConfigService;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and caches it; like getRemoteConfigService, it needs
     * the activity stored by init.
     */
    public static String getDeviceID() {
        if (m_DeviceId == null) {
            m_DeviceId = Settings.Secure.getString(m_Activity.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return m_DeviceId;
    }

    /**
     * Cached after the first call, unlike saveAdmobToken, which reads the instance ID fresh each
     * time.
     */
    public static String getFirebaseInstanceId() {
        if (m_FirebaseInstanceId == null) {
            m_FirebaseInstanceId = FirebaseInstanceId.getInstance().getId();
        }
        return m_FirebaseInstanceId;
    }

    /**
     * Grants analytics storage, ad storage, ad user data and ad personalization together; it does
     * not check m_Init, so it needs m_FirebaseAnalytics to be set by init.
     */
    public static void setOpenConsentTypeFirebaseAnalytics() {
        Map mapConsent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        mapConsent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        mapConsent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        mapConsent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
        mapConsent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
        m_FirebaseAnalytics.setConsent(mapConsent);

    }


    /**
     * Denies the same four consent types that the open variant grants.
     */
    public static void setCloseConsentTypeFirebaseAnalytics() {
        Map mapConsent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        mapConsent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
        mapConsent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
        mapConsent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
        mapConsent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
        m_FirebaseAnalytics.setConsent(mapConsent);
    }
}

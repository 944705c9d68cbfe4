/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib). Nothing leaves the machine: what the
 * SDK would report is kept where a run reads it. start() with the dev key given to init reports the
 * install's conversion data to init's listener (organic, "is_first_launch" true only the first time
 * the app starts the SDK); without a dev key the listener gets onConversionDataFail and the SDK stays
 * stopped. Events logged while the SDK runs are kept in order (loggedEvents()), each a copy of its
 * values; events before start are dropped.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private volatile String devKey;
    private volatile AppsFlyerConversionListener listener;
    private volatile boolean started;
    private volatile String customerUserId;
    private volatile String uninstallToken;
    private volatile AppsFlyerConsent consent;
    private final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        if (TextUtils.isEmpty(devKey)) {
            if (listener != null) {
                listener.onConversionDataFail("AppsFlyer dev key is missing");
            }
            return;
        }
        started = true;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        boolean first = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        if (listener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", first);
            listener.onConversionDataSuccess(data);
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    /** Stand-in only: the events kept, each its name and values, in order. */
    public List<Map.Entry<String, Map<String, Object>>> loggedEvents() {
        return events;
    }

    /** Stand-in only: the customer user id set last. */
    public String customerUserId() {
        return customerUserId;
    }

    /** Stand-in only: the uninstall-tracking token given last. */
    public String uninstallToken() {
        return uninstallToken;
    }

    /** Stand-in only: the consent set last. */
    public AppsFlyerConsent consent() {
        return consent;
    }
}

/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). Nothing leaves the
 * machine: logged events are kept in order where a run reads them (loggedEvents()), as are user
 * properties and the consent set. As in Analytics, an event is kept only while collection is enabled
 * (the default) and analytics storage is not denied.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private volatile boolean enabled = true;
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private final Map<String, String> userProperties = new ConcurrentHashMap<>();
    private final List<Map.Entry<String, Bundle>> events = new CopyOnWriteArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (enabled && consent.get(ConsentType.ANALYTICS_STORAGE) != ConsentStatus.DENIED) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** Stand-in only: the events kept, each its name and parameters, in order. */
    public List<Map.Entry<String, Bundle>> loggedEvents() {
        return events;
    }

    /** Stand-in only: a user property's value, or null. */
    public String userProperty(String name) {
        return userProperties.get(name);
    }

    /** Stand-in only: the consent status set for a type, or null. */
    public synchronized ConsentStatus consent(ConsentType type) {
        return consent.get(type);
    }
}

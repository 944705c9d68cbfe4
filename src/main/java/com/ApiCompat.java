/*
 * Static pass-through helpers: permission checks, requests and rationale queries go straight to
 * the given activity, and the notification helpers build a channel-aware Notification.Builder or a
 * NotificationChannel.
 */
package com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

import com.syvitia.castleclash_tw.CastleClash;

public final class ApiCompat {
    public static int checkSelfPermission(CastleClash activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * The channel-id constructor used here and NotificationChannel both need API 26 or later, so
     * callers must check the SDK level first.
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void noOp() {
    }

    public static void requestPermissions(CastleClash activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(CastleClash activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void noOpAlt() {
    }
}

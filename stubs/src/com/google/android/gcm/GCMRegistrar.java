/*
 * Stand-in for the old GCM client helper (com.google.android.gcm.GCMRegistrar), playing GCM as well:
 * register with at least one sender id gets a registration id, kept in the app's preferences, and
 * announced as GCM does, by a "com.google.android.c2dm.intent.REGISTRATION" broadcast to the app with
 * "registration_id"; without a sender id the broadcast carries "error" INVALID_SENDER instead.
 * unregister drops the id and announces "unregistered". Whether the app's server has the id is what
 * setRegisteredOnServer last kept. Nothing leaves the machine.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    public static void register(Context context, String... senderIds) {
        Intent result = new Intent(REGISTRATION).setPackage(context.getPackageName());
        boolean sender = false;
        for (String id : senderIds) {
            sender |= !TextUtils.isEmpty(id);
        }
        if (sender) {
            String regId = "gcm:" + UUID.randomUUID();
            prefs(context).edit().putString("regId", regId).apply();
            result.putExtra("registration_id", regId);
        } else {
            result.putExtra("error", "INVALID_SENDER");
        }
        context.sendBroadcast(result);
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove("regId").putBoolean("onServer", false).apply();
        context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra("unregistered", context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}

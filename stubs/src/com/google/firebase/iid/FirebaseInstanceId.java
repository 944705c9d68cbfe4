/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid, the old token API): the device's push
 * token. refreshToken plays Play services handing out a new token: it changes the token and tells
 * the app's INSTANCE_ID_EVENT service (FirebaseInstanceIdService), which reads it with getToken, and
 * its MESSAGING_EVENT services (FirebaseMessagingService.onNewToken). getId is the app installation's id.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();
    private volatile String token = newToken();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    /** Stand-in only: a new token, announced to the app as Play services announce it. */
    public void refreshToken(Context context) {
        token = newToken();
        String pkg = context.getPackageName();
        context.startService(new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT).setPackage(pkg));
        for (ResolveInfo r : context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg), 0)) {
            context.startService(new Intent(FirebaseMessagingService.NEW_TOKEN).setClassName(pkg, r.serviceInfo.name).putExtra("token", token));
        }
    }

    private static String newToken() {
        return "fcm:" + UUID.randomUUID();
    }
}

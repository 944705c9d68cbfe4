/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid, the old token API): the device's push
 * token. refreshToken plays Play services handing out a new token: it changes the token and tells
 * the app's INSTANCE_ID_EVENT service (FirebaseInstanceIdService), which reads it with getToken.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token = newToken();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Stand-in only: a new token, announced to the app as Play services announce it. */
    public void refreshToken(Context context) {
        token = newToken();
        context.startService(new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
    }

    private static String newToken() {
        return "fcm:" + UUID.randomUUID();
    }
}

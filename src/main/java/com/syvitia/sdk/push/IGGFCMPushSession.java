/*
 * Persists one FCM token string in a LocalStorage area named fcm_push_session_info; currentToken
 * reads it and updateToken overwrites it.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGFCMPushSession {

    public static final String FCM_PUSH_SESSION_INFO = "fcm_push_session_info";
    public static final String TOKEN = "token";

    private LocalStorage storage;

    public IGGFCMPushSession(Context context) {
        storage = new LocalStorage(context, FCM_PUSH_SESSION_INFO);
    }

    public String currentToken() {
        return storage.readString(TOKEN);
    }

    public void updateToken(String token) {
        storage.writeString(TOKEN, token);
    }
}

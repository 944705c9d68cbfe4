package com.syvitia.sdk.push;

import android.content.Context;

/** Where pushed messages go; its config says whether the game shows them itself. */
public class IGGNotificationMessageCenter {
    private static final IGGNotificationMessageCenter instance = new IGGNotificationMessageCenter();
    private final Config config = new Config();

    public static IGGNotificationMessageCenter sharedInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /** The flag kept in the push profile (IGGPushNotificationProfile.setCustomHandleMessageFlag). */
        public boolean isCustomHandle(Context context) {
            return new IGGPushNotificationProfile(context).isCustomHandleMessage();
        }
    }
}

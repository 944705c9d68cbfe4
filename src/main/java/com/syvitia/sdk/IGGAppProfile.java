package com.syvitia.sdk;

import com.syvitia.util.LocalStorage;

/** What the SDK keeps about the app on the device. */
public class IGGAppProfile {
    private static final IGGAppProfile instance = new IGGAppProfile();

    public static IGGAppProfile sharedInstance() {
        return instance;
    }

    /** Records now (epoch ms) as the time of the last login. */
    public void updateLastLoginTime() {
        new LocalStorage(DRARIZO.sharedInstance().getApplication(), "app_profile")
                .writeLong("last_login_time", System.currentTimeMillis());
    }
}

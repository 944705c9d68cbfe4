/*
 * Wraps the Firebase Remote Config singleton and sets a 60 second fetch timeout.
 */
package com.welroVan;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigService {
    private final String TAG = "CSMITH_RC";

    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    public RemoteConfigService(Context context) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // activate applies values fetched earlier, and fetch then downloads new ones in the
        // background; those new values take effect only after a later activate.
        activate();
        fetch();
    }

    /**
     * Returns the active value as a string; Remote Config returns an empty string for a key with
     * no value.
     */
    public String getData(String param) {
        String data = mFirebaseRemoteConfig.getString(param);
        Log.i(TAG, "Get Remote Config Value for " + param + " : " + data);
        return data;
    }

    public void fetch() {
        // The returned task is not observed, so the caller cannot tell whether or when the fetch
        // finished.
        mFirebaseRemoteConfig.fetch();
    }

    public void activate() {
        mFirebaseRemoteConfig.activate();
    }
}

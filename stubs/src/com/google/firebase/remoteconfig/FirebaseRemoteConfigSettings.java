/*
 * Stand-in for Firebase Remote Config's settings (com.google.firebase.remoteconfig). A fetch here
 * never waits, so the timeout is taken and has no effect.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setFetchTimeoutInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}

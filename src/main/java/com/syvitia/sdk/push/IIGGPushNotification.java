package com.syvitia.sdk.push;

/** A push provider: registers this device for the player's messages and releases it again. */
public interface IIGGPushNotification {
    void initialize(String IGGID);

    void uninitialize();

    void onDestroy();

    boolean isSupported();
}

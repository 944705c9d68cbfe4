package com.syvitia.sdk.push;

/** The push provider a device registers with; its name is sent as the push type. */
public enum IGGPushType {
    FCM
}

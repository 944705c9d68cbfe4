/*
 * Gives an installation a random UUID and keeps it under "uiid" in the "device_info" LocalStorage.
 * DRARIZO.getDeviceRegisterId uses it when the device reports no Android id.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.LocalStorage;

import java.util.UUID;

public class DeviceInfo {
    private final LocalStorage storage;

    public DeviceInfo(Context context) {
        storage = new LocalStorage(context, "device_info");
    }

    /** This installation's id: made once, then kept on the device. */
    public synchronized String getUIID() {
        String uiid = storage.readString("uiid");
        // A missing or empty stored value both count as unset, so a fresh UUID is written;
        // synchronized only orders calls on the same instance.
        if (TextUtils.isEmpty(uiid)) {
            uiid = UUID.randomUUID().toString();
            storage.writeString("uiid", uiid);
        }
        return uiid;
    }
}

/*
 * Wraps a LocalStorage area named payment_message that keeps the payment retry interval and named
 * boolean flags across runs of the app.
 */
package com.syvitia.sdk.payment.utils;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGPaymentStorage {

    public static final String storagePushName = "payment_message";
    private LocalStorage storage;

    public IGGPaymentStorage(Context context) {
        storage = new LocalStorage(context, storagePushName);
    }

    public int currentRetryInterval() {
        return storage.readInt("retry_interval");
    }

    /**
     * Only this writer is synchronized; reads and flag writes go to LocalStorage without taking
     * this object's lock.
     */
    synchronized public void setRetryInterval(int retryInterval) {
        storage.writeInt("retry_interval", retryInterval);
    }

    public boolean readFlag(String name) {
        return storage.readBoolean(name);
    }

    public void setFlag(String name ,boolean value) {
         storage.writeBoolean(name, value);
    }
}

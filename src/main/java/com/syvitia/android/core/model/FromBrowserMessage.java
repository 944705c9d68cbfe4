package com.syvitia.android.core.model;

/** Sent to the service: action 1 restarts polling, 2 clears the red dot. */
public class FromBrowserMessage {
    public final int action;

    public FromBrowserMessage(int action) {
        this.action = action;
    }
}

package com.syvitia.billing.v3;

/** The game server's answer to a purchase sent to it for verification: its code, or none on failure. */
public interface VerifyFinishedListener {
    void onVerifyFinished(Purchase purchase, int code);
}

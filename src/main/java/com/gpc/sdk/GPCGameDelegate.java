package com.gpc.sdk;

/** What the game hands the SDK's configuration beside its game id: its keys for the publisher's services. */
public interface GPCGameDelegate {
    /** The key that signs the SDK's requests. */
    String getSecretKey();

    /** The store's public key for purchases. */
    String getPaymentKey();
}

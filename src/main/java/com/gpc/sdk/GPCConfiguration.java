/*
 * An immutable value carrying the game id and the two keys the SDK starts with; only this package
 * can build one.
 */
package com.gpc.sdk;

/** The settings the SDK is initialized with (made by GPCConfigurationProvider.createConfiguration). */
public class GPCConfiguration {
    private final String gameId;
    private final String secretKey;
    private final String paymentKey;

    GPCConfiguration(String gameId, String secretKey, String paymentKey) {
        // Null arguments become empty strings, so no getter ever returns null.
        this.gameId = gameId == null ? "" : gameId;
        this.secretKey = secretKey == null ? "" : secretKey;
        this.paymentKey = paymentKey == null ? "" : paymentKey;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }
}

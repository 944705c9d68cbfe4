/*
 * Stand-in for AdMob's adapter status (com.google.android.gms.ads.initialization): a description and
 * how long the adapter took to start, in milliseconds.
 */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    private final String description;
    private final int latency;

    public AdapterStatus(String description, int latency) {
        this.description = description;
        this.latency = latency;
    }

    public String getDescription() {
        return description;
    }

    public int getLatency() {
        return latency;
    }
}

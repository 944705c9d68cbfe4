/*
 * Stand-in for AdMob's response info (com.google.android.gms.ads.ResponseInfo): the id of the response
 * an ad came in and the adapter that served it, as JSON text.
 */
package com.google.android.gms.ads;

import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return "{\"Response ID\":\"" + responseId + "\",\"Mediation Adapter Class Name\":\"com.google.ads.mediation.admob.AdMobAdapter\"}";
    }
}

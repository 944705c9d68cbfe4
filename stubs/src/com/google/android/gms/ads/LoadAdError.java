/*
 * Stand-in for AdMob's load error (com.google.android.gms.ads.LoadAdError): why an ad did not load,
 * with one of AdRequest's error codes.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

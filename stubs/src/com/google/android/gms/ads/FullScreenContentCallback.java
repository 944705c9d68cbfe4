/*
 * Stand-in for AdMob's full-screen callback (com.google.android.gms.ads.FullScreenContentCallback):
 * what a shown ad reports; each method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}

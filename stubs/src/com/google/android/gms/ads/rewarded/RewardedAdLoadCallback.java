/*
 * Stand-in for AdMob's rewarded-ad load callback (com.google.android.gms.ads.rewarded): each method
 * does nothing unless overridden.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}

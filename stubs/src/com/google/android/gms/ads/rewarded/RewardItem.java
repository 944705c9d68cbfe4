/*
 * Stand-in for AdMob's reward item (com.google.android.gms.ads.rewarded.RewardItem): the reward a
 * player earned by watching a rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}

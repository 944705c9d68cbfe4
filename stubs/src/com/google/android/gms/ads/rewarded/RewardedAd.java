/*
 * Stand-in for AdMob's rewarded ad (com.google.android.gms.ads.rewarded.RewardedAd). A load for a
 * well-formed ad unit id ("ca-app-pub-<digits>/<digits>") fills; any other id fails with
 * ERROR_CODE_INVALID_REQUEST. Load results and the show callbacks come on the main thread, as the
 * SDK's do. An ad shows once (a second show fails with code 1, ad reused). The player's part is the
 * run's: while an ad is on screen (onScreen()), earnReward() is the player watching long enough,
 * click() a tap on it and dismiss() closing it. Nothing is paid and nothing leaves the machine.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private static volatile RewardedAd onScreen;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };
    private OnUserEarnedRewardListener rewardListener;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        boolean valid = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
        onMain(() -> {
            if (valid) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        onMain(() -> {
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            shown = true;
            rewardListener = listener;
            onScreen = this;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        });
    }

    /** Stand-in only: the rewarded ad on screen, or null. */
    public static RewardedAd onScreen() {
        return onScreen;
    }

    /** Stand-in only: the player has watched long enough and earns the reward. */
    public void earnReward() {
        rewardListener.onUserEarnedReward(new RewardItem());
    }

    /** Stand-in only: the player taps the ad. */
    public void click() {
        callback.onAdClicked();
    }

    /** Stand-in only: the player closes the ad. */
    public void dismiss() {
        onScreen = null;
        callback.onAdDismissedFullScreenContent();
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

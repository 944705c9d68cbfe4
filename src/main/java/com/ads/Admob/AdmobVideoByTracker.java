/*
 * Loads and shows one AdMob rewarded ad at a time from an ordered list of ad unit ids, keeping all
 * state in static fields shared by every scene. loadRewardAd starts a chain on the UI thread that
 * tries ids from the given index onward, moving to the next id after each failed load. A
 * successful load stores the ad and attaches the shared full-screen callback. showRewardVideo
 * presents the stored ad; after dismissal the callback reports reward or close to the game and
 * requests the next load. init must run first because loading and showing use the stored activity.
 */
package com.ads.Admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.GlobeSetting;
import com.IGGSDKECEvent;
import com.InvokeHelper;
import com.SDKManager;
import com.ads.AdsController;
import com.ads.AdsStaticInfo;
import com.welroVan.AdFirebaseTracker;
import com.welroVan.AdFormatEnum;
import com.welroVan.AdsOnEffective;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobVideoByTracker {

    /**
     * Host activity from init; loads and shows run on its UI thread.
     */
    private static Activity mActivity;

    /**
     * Last successfully loaded ad; each new load replaces it, and showing does not clear it.
     */
    private static RewardedAd mRewardedAd;
    /**
     * Unit id of the current or last load attempt, sent with show, failure and reward events.
     */
    private static String mLoadUnitID;
    /**
     * mInLoad and mIsReady together gate loadRewardAd: a new chain starts only when no load is
     * running and no loaded ad is waiting.
     */
    private static boolean mInLoad;
    private static boolean mInShow;
    private static boolean mIsReady;
    /**
     * Set by the earn-reward listener during a show; after dismissal it decides whether the game
     * gets the finished callback or the closed callback.
     */
    private static boolean mIsReward;
    /**
     * Scene of the latest load or show; a show overwrites it, so callbacks report the scene the ad
     * was shown for.
     */
    private static int mAdsScene;
    /**
     * Response details of the loaded ad, kept only when the ad did not come from the last id in
     * the list; otherwise events send an empty string.
     */
    private static ResponseInfo mResponseInfo;
    private static  final String standardPlacement = "standard";

    public static void init(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Ignored while a load is running or an ad is ready, so repeated calls do not stack chains;
     * level is the index in adUnitIds to start from.
     */
    public static void loadRewardAd(int sceneID, String[] adUnitIds, int level) {
        if(!(mInLoad || mIsReady)) {
            mInLoad = true;
            loadRewardedAdLogic(adUnitIds, level, sceneID);
        }
    }

    /**
     * Attached to each loaded ad; it reads the static scene and unit id, so it reports on
     * whichever ad was loaded or shown last.
     */
    private static  final FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            super.onAdDismissedFullScreenContent();
            // Clearing mIsReady here lets the reload below pass the guard in loadRewardAd.
            mInShow = false;
            mIsReady = false;
            // After 1000 ms on the main thread, the game gets the finished callback if a reward
            // was earned and the close callback otherwise, then a new ad is requested for the same
            // scene.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mIsReward){
                        InvokeHelper.onRewardedVideoAdShowFinished(mAdsScene);
                    }else{
                        InvokeHelper.onRewardedVideoAdClose();
                    }
                    AdsController.loadAds(mAdsScene);
                }
            }, 1000);

        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show never counts as rewarded: the game gets a close, and mIsReady is
            // dropped so a later loadAds can fetch a fresh ad.
            mIsReward = false;
            mInShow = false;
            mIsReady = false;
            InvokeHelper.onRewardedVideoAdClose();
            AdFirebaseTracker.logFirebaseEvent("ads_show_failed", mAdsScene, AdFormatEnum.Reward.getFormat(), standardPlacement, mLoadUnitID);
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            super.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            super.onAdShowedFullScreenContent();
            // Reports the impression to Firebase, the SDK manager and the event tracker with the
            // response info string, or with an empty string when none was stored.
            mInShow = true;
            mIsReward = false;
            AdFirebaseTracker.logFirebaseEvent("ads_player_video", mAdsScene, AdFormatEnum.Reward.getFormat(), standardPlacement, mLoadUnitID, mResponseInfo != null ? mResponseInfo.toString() : "");
            SDKManager.getInstance().trackAdsEvent(GlobeSetting.AdsEventType.Impression, mAdsScene, mResponseInfo != null ? mResponseInfo.toString() : "");  // 广告渲染
            IGGSDKECEvent.onTrackAdsEvent(GlobeSetting.AdsEventType.Impression,mAdsScene, mResponseInfo != null ? mResponseInfo.toString() : "");

        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            super.onAdClicked();
            SDKManager.getInstance().trackAdsEvent(GlobeSetting.AdsEventType.Click,  mAdsScene);  // 广告点击
            IGGSDKECEvent.onTrackAdsEvent(GlobeSetting.AdsEventType.Click,mAdsScene);
        }
    };

    /**
     * Each call resets state for one attempt at index level and recurses from the failure callback
     * with level + 1, so ids are tried in order until one loads or the list ends.
     */
    private static void loadRewardedAdLogic(final String[] adUnitIds, final int level,final int sceneID) {
        mIsReady = false;
        mInLoad = true;
        // In test mode only indexes after the first are swapped for the test placement, and index
        // 0 keeps its configured id. Example: test mode at level 1 uses the test placement; level
        // 0 uses adUnitIds[0].
        final String unitID = (AdsStaticInfo.getTesmode() && level !=0)?AdsStaticInfo.m_VideoTestPlacementID:adUnitIds[level];
        mLoadUnitID = unitID;
        mAdsScene = sceneID;
        mResponseInfo = null;

        mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAd.load(mActivity, mLoadUnitID,
                                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(RewardedAd ad) {
                                        super.onAdLoaded(ad);
                                        mRewardedAd = ad;
                                        mRewardedAd.setFullScreenContentCallback(mFullScreenContentCallback);
                                        mIsReady = true;
                                        mInLoad = false;
                                        // An ad from the last id skips Firebase success logging
                                        // and response info storage, but the request result and
                                        // load time below are still recorded.
                                        if (level != adUnitIds.length - 1) {
                                            mResponseInfo = ad.getResponseInfo();
                                            AdFirebaseTracker.logFirebaseEvent("ads_loaded_success", sceneID, AdFormatEnum.Reward.getFormat(), standardPlacement, unitID);
                                        }

                                        IGGSDKECEvent.adsOnVideoRequestResult(sceneID,true);
                                        AdsOnEffective.saveOnAdsLoadSuccessTime(sceneID,true);   // 缓存广告加载成功时间
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError adError) {
                                        super.onAdFailedToLoad(adError);
                                        mIsReady = false;
                                        mInLoad = false;
                                        // A failure at the last id is silent: nothing is logged
                                        // and no request result is sent.
                                        if (level != adUnitIds.length - 1) {
                                            AdFirebaseTracker.logFirebaseEvent("ads_loaded_fail", sceneID, AdFormatEnum.Reward.getFormat(), standardPlacement, unitID);
                                            IGGSDKECEvent.adsOnVideoRequestResult(sceneID,false);
                                        }
                                        // 依次尝试下一个广告位
                                        if (level < adUnitIds.length - 1) {
                                            // Example with three ids: failures at 0 and 1 retry at
                                            // 1 and 2; a failure at 2 ends the chain with mInLoad
                                            // and mIsReady both false.
                                            loadRewardedAdLogic(adUnitIds, level + 1, sceneID);
                                        }
                                    }
                                });
                    }
                }
        );
    }

    public static boolean getAdsShowState(int sceneID) {
        // Reports ready only when an ad is loaded and AdsOnEffective accepts the stored load time
        // for this scene.
        if(mIsReady && AdsOnEffective.onEffectiveAdsTime(sceneID,true))
        {
            return true;
        }
        return false;
    }

    public static void showRewardVideo(final int sceneID) {
        // A second call during a show is ignored; mInShow is set before the hop to the UI thread,
        // so overlapping calls cannot both get through.
        if(mInShow) return;
        mInShow = true;
        mIsReward = false;
        mAdsScene = sceneID;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Expects mRewardedAd from an earlier successful load.
                mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // Only flags the reward; the game is told after dismissal.
                        mIsReward = true;
                        AdFirebaseTracker.logFirebaseEvent("ads_getReward", sceneID, AdFormatEnum.Reward.getFormat(), standardPlacement, mLoadUnitID);
                    }
                });
            }
        });
    }
}

/*
 * Wraps one rewarded video ad from the Google Mobile Ads SDK for a single placement and load
 * scene. loadAds starts an asynchronous RewardedAd.load, and the load callback stores the ad,
 * attaches the full-screen callback, sets the ready flag and reports to
 * AdsAdmobController.loadCallback on success and failure alike. showAds presents the stored ad,
 * and the reward listener sets m_IsReward. Dismissal or a failure to show clears the ad and flags,
 * reports the close with the reward flag to AdsController, and calls
 * AdsAdmobController.doAdsClose. m_InLoad and m_InShow make repeated load or show calls return
 * early until a callback clears them.
 */
package com.ads.Admob;

import android.app.Activity;

import com.GlobeSetting;
import com.IGGSDKECEvent;
import com.SDKManager;
import com.ads.AdsBaseUnit;
import com.ads.AdsController;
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

public class AdmobVideoUnit extends AdsBaseUnit {

    /**
     * Set only by the reward listener and passed to AdsController.onClose on dismissal; showAds
     * resets it for each show.
     */
    private boolean m_IsReward = false;
    private RewardedAd m_RewardedAd = null;
    /**
     * Self reference that the anonymous callbacks hand to AdsAdmobController.loadCallback; destroy
     * nulls it, after which loadCallback returns early for this unit.
     */
    private AdmobVideoUnit m_AdmobVideoUnit = null;
    /**
     * Scene given to showAds and reported on close, separate from m_AdsScene, the scene the unit
     * was loaded for.
     */
    private int m_PlayScene = 0;
    /**
     * Response info of the last loaded ad, sent as text with impression events, or an empty string
     * when null.
     */
    private ResponseInfo m_ResponseInfo = null;

    AdmobVideoUnit(Activity activity, int loadScene, int unitID , String placementID) {

        m_Content = activity.getApplicationContext();
        m_Activity = activity;
        m_PlacementID = placementID;

        m_InLoad = false;
        m_InShow = false;
        m_IsReward = false;
        m_IsReady = false;
        m_UnitID = unitID;
        m_AdsScene = loadScene;
        m_LogTag = "AdmobVideoUnit";
        m_AdsType = GlobeSetting.AdsType.Video;
        m_AdmobVideoUnit = this;
    }

    public void loadAds() {
        // m_InLoad stays true until one of the load callbacks clears it, so a second call during a
        // load does nothing.
        if (m_InLoad) {
            return;
        }
        m_InLoad = true;
        m_IsReady = false;
        m_ResponseInfo = null;

        try {
            // The result arrives through m_RewardedAdLoadCallback, which also attaches the
            // full-screen callback to the loaded ad.
            RewardedAd.load(m_Activity, m_PlacementID, new AdRequest.Builder().build(), m_RewardedAdLoadCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        // A loaded ad is not enough: AdsOnEffective.onEffectiveAdsTime must also return true for
        // the load scene.
        return ((m_IsReady) && AdsOnEffective.onEffectiveAdsTime(m_AdsScene,false));
    }

    public void showAds(int playScene) {
        // m_InShow blocks a second show until the dismissal or show-failure callback clears it.
        if (m_InShow) {
            return;
        }
        m_InShow = true;
        m_IsReward = false;
        m_PlayScene = playScene;

        try {
            m_RewardedAd.show(m_Activity, mOnUserEarnedRewardListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void destroy() {
        // Nulling the self reference makes any later load callback from this unit a no-op in
        // AdsAdmobController.loadCallback.
        m_AdmobVideoUnit = null;
        super.destroy();
    }

    /**
     * Both end paths null m_RewardedAd and clear m_IsReady, so each loaded ad is shown once and a
     * new load is needed.
     */
    private final FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            m_RewardedAd = null;
            m_InShow = false;
            m_IsReady = false;
            // doAdsClose destroys this unit if it is registered as showing and queues a reload for
            // the play scene.
            AdsController.onClose(m_AdsType, m_PlayScene, m_IsReward);
            AdsAdmobController.doAdsClose(m_AdsType, m_PlayScene,m_UnitID,m_PlacementID);
            onShowLog("onAdDismissedFullScreenContent");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            m_RewardedAd = null;
            m_InShow = false;
            m_IsReady = false;
            // A failure to show always reports no reward, whatever m_IsReward holds.
            AdsController.onClose(m_AdsType, m_PlayScene, false);
            AdsAdmobController.doAdsClose(m_AdsType, m_PlayScene,m_UnitID,m_PlacementID);
            onShowLog("onAdFailedToShowFullScreenContent");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            onShowLog("onAdImpression");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            m_InShow = true;
            onShowLog("onAdShowedFullScreenContent");
            // Impressions are tracked under the load scene, not the play scene, to both trackers.
            SDKManager.getInstance().trackAdsEvent(GlobeSetting.AdsEventType.Impression, m_AdsScene, m_ResponseInfo != null ? m_ResponseInfo.toString() : "");
            IGGSDKECEvent.onTrackAdsEvent(GlobeSetting.AdsEventType.Impression, m_AdsScene, m_ResponseInfo != null ? m_ResponseInfo.toString() : "");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            SDKManager.getInstance().trackAdsEvent(GlobeSetting.AdsEventType.Click, m_AdsScene);
            IGGSDKECEvent.onTrackAdsEvent(GlobeSetting.AdsEventType.Click, m_AdsScene);
        }
    };
    private final RewardedAdLoadCallback m_RewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Flags are set before loadCallback runs, so the controller sees a finished and ready
            // unit and does not requeue its scene.
            m_InLoad = false;
            m_IsReady = true;
            onShowLog("Loaded");

            m_ResponseInfo = rewardedAd.getResponseInfo();
            m_RewardedAd = rewardedAd;
            m_RewardedAd.setFullScreenContentCallback(mFullScreenContentCallback);

            AdsOnEffective.saveOnAdsLoadSuccessTime(m_AdsScene,false);
            AdsAdmobController.loadCallback(m_AdmobVideoUnit);

            IGGSDKECEvent.adsOnVideoRequestResult(m_AdsScene,true);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            m_RewardedAd = null;

            // m_LoadFaiedCount only increases here, so only the first failure of this unit reports
            // a failed request.
            if(m_LoadFaiedCount == 0) {
                IGGSDKECEvent.adsOnVideoRequestResult(m_AdsScene,false);
            }
            // The controller destroys the unit once this count reaches 3.
            m_LoadFaiedCount++;

            int errorCode = loadAdError.getCode();
            String errorMsg = "";
            // Codes other than these four leave the log message empty.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorMsg = "internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorMsg = "invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorMsg = "network error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorMsg = "no fill";
                    break;
            }

            m_IsReady = false;
            m_InLoad = false;
            onShowLog(errorMsg);
            // m_IsReady is now false, so the controller puts this scene back at the end of its
            // queue.
            AdsAdmobController.loadCallback(m_AdmobVideoUnit);
        }
    };

    private final OnUserEarnedRewardListener mOnUserEarnedRewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            m_IsReward = true;
            onShowLog("Rewawrd");
        }
    };
}

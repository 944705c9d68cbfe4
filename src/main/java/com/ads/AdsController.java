/*
 * Routes the game's ad requests to the rewarded tracker or to AdsAdmobController, depending on
 * whether AdFirebaseTracker supplies an ad unit id list. Init loads the static scene and unit
 * tables and initializes both paths. Load, show and readiness calls return early when the scene
 * table is empty. On the table-driven path, a scene's order list is walked and the first ready
 * Admob unit is used, while each unit found not ready triggers a load request. Pause, resume,
 * destroy and privacy calls go straight to AdsAdmobController.
 */
package com.ads;

import android.app.Activity;

import com.GlobeSetting;
import com.InvokeHelper;
import com.ads.Admob.AdmobVideoByTracker;
import com.ads.Admob.AdsAdmobController;
import com.welroVan.AdFirebaseTracker;
import com.welroVan.AdsOnEffective;
import com.syvitia.castleclash_tw.CastleClash;

public class AdsController {
    private static Activity m_Activity;
    public static void Init(Activity activity)
    {
        m_Activity = activity;
        // Loads the tables that loadAds, showAds and checkAdsAready read, so Init must run before
        // them.
        AdsStaticInfo.loadStaticInfo(m_Activity.getApplicationContext());
        AdsAdmobController.init(m_Activity, CastleClash.m_AdmobAPPID);
        AdmobVideoByTracker.init(m_Activity);
        AdsOnEffective.init(m_Activity);
    }

    public static void loadAds(int sceneID)
    {
        if(AdsStaticInfo.getAdsSceneStaticInfos().isEmpty()){return;}
        // Loads wait until the Admob adapter pre-init flag is set.
        if(!AdsAdmobController.mAdapterPreInit){return;}

        // A non-null id list selects the tracker path, starting at index 0; null falls back to the
        // configured units.
        String[] adUnitIds = AdFirebaseTracker.geteCPMAdUnitId();
        if(adUnitIds != null){
            AdmobVideoByTracker.loadRewardAd(sceneID, adUnitIds, 0);
        }else{
            AdsAdmobController.loadAds(sceneID);
        }
    }

    public static void showAds(final int adsScene)
    {
        if(AdsStaticInfo.getAdsSceneStaticInfos().isEmpty()){return;}

        String[] adUnitIds = AdFirebaseTracker.geteCPMAdUnitId();
        if(adUnitIds != null){
            AdmobVideoByTracker.showRewardVideo(adsScene);
        }else{
            m_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Scene ids above the table size are clamped to it. Example: with three
                        // scenes loaded, adsScene 7 gives key 3.
                        int sceneID = Math.min(adsScene, AdsStaticInfo.getAdsSceneStaticInfos().size());
                        AdsSceneStaticInfo sceneStaticInfo = AdsStaticInfo.getAdsSceneStaticInfos().get(sceneID);
                        for(int unitID : sceneStaticInfo.order)
                        {
                            AdsUnitsStaticInfo unitStaticInfo = AdsStaticInfo.getAdsUnitsStaticInfos().get(unitID);
                            // Non-Admob units are skipped; a ready unit is shown and the loop
                            // stops, otherwise a load is requested and the next unit is tried.
                            if(unitStaticInfo.platform == GlobeSetting.AdsPlatform.Admob){
                                if( AdsAdmobController.isAdsReady(unitStaticInfo) )
                                {
                                    AdsAdmobController.showAds(unitStaticInfo, adsScene);
                                    break;
                                }
                                else
                                {
                                    AdsAdmobController.loadAds(adsScene);
                                }
                            }
                        }
                    }catch (Exception e)
                    {
                        // Any exception, such as one from a scene or unit key missing from the
                        // tables, is printed and the show is dropped.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static boolean checkAdsAready(int adsScene)
    {
        if(AdsStaticInfo.getAdsSceneStaticInfos().isEmpty()){return false;}

        String[] adUnitIds = AdFirebaseTracker.geteCPMAdUnitId();
        if(adUnitIds != null){
            return AdmobVideoByTracker.getAdsShowState(adsScene);
        }else{
            int sceneID = Math.min(adsScene, AdsStaticInfo.getAdsSceneStaticInfos().size());
            AdsSceneStaticInfo sceneStaticInfo = AdsStaticInfo.getAdsSceneStaticInfos().get(sceneID);
            for(int unitID : sceneStaticInfo.order)
            {
                AdsUnitsStaticInfo unitStaticInfo = AdsStaticInfo.getAdsUnitsStaticInfos().get(unitID);
                // Every unit before the first ready one triggers its own loadAds call, so one
                // check can request several loads.
                if( AdsAdmobController.isAdsReady(unitStaticInfo) )
                {
                    return true;
                }
                else
                {
                    AdsAdmobController.loadAds(adsScene);
                    continue;
                }
            }
            return false;
        }
    }

    public static void onClick(int adsScene)
    {
        int sceneID = Math.min(adsScene, AdsStaticInfo.getAdsSceneStaticInfos().size());
        AdsSceneStaticInfo sceneStaticInfo = AdsStaticInfo.getAdsSceneStaticInfos().get(sceneID);
    }

    public static void onClose(final GlobeSetting.AdsType type, final int adsScene, final boolean isReward)
    {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only video ads reach the game; other types are ignored.
                if(type == GlobeSetting.AdsType.Video)
                {
                    if(isReward)
                    {
                        InvokeHelper.onRewardedVideoAdShowFinished(adsScene);
                    }
                    else
                    {
                        InvokeHelper.onRewardedVideoAdClose();
                    }
                }
            }
        });
    }

    public static void onAdsPause() {
        AdsAdmobController.admobPause();
    }

    public static void onAdsResume() {
        AdsAdmobController.admobResume();
    }

    public static void onAdsDestory() {
        AdsAdmobController.admobDestory();
    }

    public static boolean checkIsPrivacyOptionsRequired() {
        return AdsAdmobController.isPrivacyOptionsRequired();
    }
    public static void showPrivacyOptions() {
        AdsAdmobController.showPrivacyOptionsForm();
    }
}

/*
 * Static controller that owns the Admob rewarded video units, keyed by placement ID, and runs
 * their loads one at a time. init stores the activity and starts the UMP consent flow; once
 * consent allows requests, MobileAds is initialized once and a background thread polls the scene
 * queue mAdsSceneIDs every 200 ms. loadAds puts a scene at the front of the queue; the poller
 * takes a scene only when no load is running, and doLoadAds walks that scene's configured unit
 * order on the UI thread and loads the first Admob unit with fewer than three failures.
 * loadCallback frees the load slot and requeues the scene while its unit is not ready. showAds
 * moves a unit from m_VideoUnits to m_adUnitsInShowing, and doAdsClose destroys it and queues a
 * reload.
 */
package com.ads.Admob;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;

import com.GlobeSetting;
import com.NavigationBar;
import com.ads.AdsBaseUnit;
import com.ads.AdsSceneStaticInfo;
import com.ads.AdsStaticInfo;
import com.ads.AdsUnitsStaticInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdsAdmobController {

    private static Activity m_Activity = null;

    private static boolean m_IsInit = false;
    /**
     * Units waiting to load or ready to show; a unit leaves when shown, after its third load
     * failure, or in doAdsClose while not ready.
     */
    private static HashMap<String, AdmobVideoUnit> m_VideoUnits = null;

    /**
     * Units on screen, keyed by unit ID, until doAdsClose destroys them.
     */
    private static SparseArray<AdsBaseUnit> m_adUnitsInShowing = null;
    /**
     * Last shown unit, the only one that admobPause and admobResume reach; cleared in doAdsClose.
     */
    private static AdmobVideoUnit m_LastVideoUnit = null;

    /**
     * Queue of scenes waiting to load, guarded by its own lock; loadAds and loadCallback remove an
     * existing entry before adding, so each scene appears at most once.
     */
    private static ArrayList<Integer> mAdsSceneIDs = new ArrayList<>();
    /**
     * Unit whose load is in progress; while non-null the poller starts no other load.
     */
    private static AdmobVideoUnit mCurAdmobVideoUnit = null;
    /**
     * True from when the poller picks a scene until the runnable posted by doLoadAds finishes;
     * volatile because the poller and UI threads both write it.
     */
    private static volatile boolean mLoadPending = false;

    /**
     * Three call sites can reach initializeMobileAdsSdk, and this flag lets only the first one
     * initialize the SDK.
     */
    private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    public static boolean mAdapterPreInit = false;
    private static ConsentInformation consentInformation;

    /**
     * Only the first call after start or after admobDestory has effect. Other calls, even with
     * another activity, return here.
     */
    public static void init(Activity activity, String appid) {
        if(m_IsInit){
            return;
        }
        m_Activity = activity;
        m_IsInit = true;
        m_VideoUnits = new HashMap<>();
        m_adUnitsInShowing = new SparseArray<>();

        // The ads SDK is initialized from the consent flow, not here.
        showUMPRequestConsentInfo();
    }
    /**
     * Started from the init-complete callback, which runs once because of
     * isMobileAdsInitializeCalled. The loop never exits by itself. An exception in one pass is
     * printed and polling goes on.
     */
    private static void loadAdsListener(){
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true)
                    {
                        try {
                            // A new scene is taken only when no unit is loading or about to load.
                            // loadCallback frees the slot.
                            if(mCurAdmobVideoUnit == null && !mLoadPending) {
                                int nextScene = -1;
                                synchronized (mAdsSceneIDs){
                                    if(!mAdsSceneIDs.isEmpty()) {
                                        // The front entry is taken, so the most recently requested
                                        // scene loads first.
                                        nextScene = mAdsSceneIDs.get(0);
                                        mAdsSceneIDs.remove(0);
                                    }
                                }
                                if(nextScene != -1) {
                                    // Set before doLoadAds posts its runnable, so the next poll
                                    // about 200 ms later cannot start a second scene before the
                                    // first one is handled.
                                    mLoadPending = true;
                                    doLoadAds(nextScene);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Cleared after a failed pass, so an exception cannot leave the poller
                            // blocked.
                            mLoadPending = false;
                        }
                        // The sleep sits outside the inner try, so an interrupt reaches the outer
                        // catch and ends the thread.
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    public static void loadAds(int scene) {
        // With no scene configuration nothing is queued.
        if(AdsStaticInfo.getAdsSceneStaticInfos().isEmpty()) {
            return;
        }
        synchronized (mAdsSceneIDs) {
            for (Integer sceneID : mAdsSceneIDs) {
                if (scene == sceneID) {
                    mAdsSceneIDs.remove(sceneID);
                    break;
                }
            }
            // An already queued scene moves to the front: queue [2, 5] with loadAds(5) becomes [5,
            // 2].
            mAdsSceneIDs.add(0, scene);
        }
    }
    /**
     * Units call this after every load, whether it succeeded or failed.
     */
    public static void loadCallback(AdmobVideoUnit unit){
        if(unit == null){
            return;
        }

        if(mCurAdmobVideoUnit != null){
            // A callback from a unit other than the current one leaves the load slot taken.
            if(unit == mCurAdmobVideoUnit) {
                mCurAdmobVideoUnit = null;
            }
        }

        synchronized (mAdsSceneIDs) {
            for (Integer sceneID : mAdsSceneIDs) {
                if (unit.getAdsScene() == sceneID) {
                    mAdsSceneIDs.remove(sceneID);
                    break;
                }
            }
            // isReady includes the effective-time check, so a loaded unit that fails it is also
            // requeued, at the end of the queue.
            if (!unit.isReady()) {
                mAdsSceneIDs.add(unit.getAdsScene());

                // Failures one and two only requeue the scene; the third also drops and destroys
                // the unit, so the next doLoadAds for that placement builds a new unit.
                if (unit.getLoadFaiedCount() >= 3) {
                    m_VideoUnits.remove(unit.getPlacementID());
                    unit.destroy();
                }
            }
        }
    }

    private static void doLoadAds(int adsScene) {
        // Units are created and loads are started on the UI thread.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(AdsStaticInfo.getAdsSceneStaticInfos().isEmpty()) {
                        return;
                    }
                    AdsSceneStaticInfo adsSceneStaticInfo = AdsStaticInfo.getAdsSceneStaticInfos().get(Math.min(adsScene,AdsStaticInfo.getAdsSceneStaticInfos().size()) );
                    // order lists unit IDs in the order they are tried for this scene.
                    for (Integer unitId : adsSceneStaticInfo.order) {
                        AdsUnitsStaticInfo curAdsUnitsStaticInfo = AdsStaticInfo.getAdsUnitsStaticInfos().get(unitId);
                        switch (curAdsUnitsStaticInfo.platform) {
                            case Admob: {
                                    AdmobVideoUnit unit = m_VideoUnits.get(curAdsUnitsStaticInfo.placementID);
                                    // Units are created lazily with the scene that first needed
                                    // them; a later scene sharing the placement reuses the unit
                                    // and its original load scene.
                                    if (unit == null) {
                                        unit = new AdmobVideoUnit(m_Activity, adsScene , curAdsUnitsStaticInfo.id , curAdsUnitsStaticInfo.placementID);
                                        m_VideoUnits.put(curAdsUnitsStaticInfo.placementID, unit);
                                    }
                                    // True ends the walk; false, for a unit with three failures,
                                    // moves on to the next unit in the order.
                                    if(loadAdsVideo(unit)){
                                        return;
                                    }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, early return included, so the poller may continue;
                    // mCurAdmobVideoUnit still blocks it if a load was started.
                    mLoadPending = false;
                }
            }
        });
    }
    /**
     * Returns true when the unit is loading, already ready, or has just started a load, which
     * counts as handled for the scene.
     */
    private static boolean loadAdsVideo(AdmobVideoUnit unit) {
        if (!m_IsInit || unit == null) {
            return false;
        }
        if (unit.getLoadFaiedCount() >= 3) {
            return false;
        }
        if (unit.getInLoad()) {
            return true;
        }
        // A ready unit starts no load and leaves mCurAdmobVideoUnit unchanged, so the poller can
        // take the next scene at once.
        if (!unit.isReady()) {
            unit.loadAds();
            mCurAdmobVideoUnit = unit;
        }
        return true;
    }

    public static boolean isAdsReady(AdsUnitsStaticInfo adsUnitsStaticInfo) {
        if (!m_IsInit || (adsUnitsStaticInfo == null)) {
            return false;
        }
        switch (adsUnitsStaticInfo.type) {
            case Video: {
                    // A unit that is being shown has already left the map, so it reads as not
                    // ready.
                    AdmobVideoUnit unit = m_VideoUnits.get(adsUnitsStaticInfo.placementID);
                    return ((unit != null) && unit.isReady());
            }
            default:
                return false;
        }
    }
    public static void showAds(AdsUnitsStaticInfo adsUnitsStaticInfo, int playScene) {
        if (!m_IsInit || (adsUnitsStaticInfo == null)) {
            return;
        }
        switch (adsUnitsStaticInfo.type) {
            case Video: {
                    AdmobVideoUnit unit = m_VideoUnits.get(adsUnitsStaticInfo.placementID);
                    if (unit != null) {
                        m_adUnitsInShowing.put(unit.getUnitID(), unit);
                        m_LastVideoUnit = unit;

                        // Removed before showing, so a later doLoadAds creates a fresh unit for
                        // this placement instead of reusing the one on screen.
                        m_VideoUnits.remove(adsUnitsStaticInfo.placementID);
                        unit.showAds(playScene);
                    } else {
                        // With no unit, doAdsClose still clears the scene's not-ready units, but
                        // no reload is queued unless this unit ID is registered as showing.
                        doAdsClose(adsUnitsStaticInfo.type, playScene,adsUnitsStaticInfo.id,adsUnitsStaticInfo.placementID);
                    }
            }
            break;
            default:
                break;
        }
    }
    public static void doAdsClose(GlobeSetting.AdsType adsType ,int adsScene,int unitID,String placementID){
        AdsSceneStaticInfo adsSceneStaticInfo = AdsStaticInfo.getAdsSceneStaticInfos().get(Math.min( adsScene,AdsStaticInfo.getAdsSceneStaticInfos().size()) );
        // Every unit in this scene's order that is in the map but not ready is destroyed,
        // including one still loading.
        for (Integer id : adsSceneStaticInfo.order) {
            AdsUnitsStaticInfo info = AdsStaticInfo.getAdsUnitsStaticInfos().get(id);
            AdmobVideoUnit unit = m_VideoUnits.get(info.placementID);
            if(unit != null && !unit.isReady()){
                m_VideoUnits.remove(info.placementID);
                unit.destroy();
            }
        }
        AdsBaseUnit unit = m_adUnitsInShowing.get(unitID);
        // Only a unit registered as showing is destroyed here, and its scene is then queued at the
        // front for a reload.
        if (unit != null) {
            unit.destroy();
            m_adUnitsInShowing.remove(unitID);
            m_LastVideoUnit = null;
            loadAds(adsScene);
        }
    }

    private static void showUMPRequestConsentInfo() {
        // The success callback shows the consent form if one is required, then initializes the SDK
        // if ads may be requested; a failure is only logged.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(m_Activity.getApplicationContext());
        consentInformation.requestConsentInfoUpdate(
                m_Activity,
                params,
                () -> { // 成功，请求完成
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(m_Activity,  loadAndShowError -> {
                        if (loadAndShowError != null) {
                            Log.w("AdsAdmobController", String.format("%s: %s",
                                    loadAndShowError.getErrorCode(),
                                    loadAndShowError.getMessage()));
                        }
                        if (consentInformation.canRequestAds()) {
                            System.out.println("=== consentInformation.canRequestAds() is can can ");
                            initializeMobileAdsSdk();
                        }
                        //检查是否有底部导航栏
                        NavigationBar.checkDeviceHasNavigationBar(m_Activity.getApplicationContext(),"loadAndShowConsentFormIfRequired");
                    });
                },
                requestConsentError -> { // 失败
                    Log.w("AdsAdmobController", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        // Also checked at once, using the consent state already stored, so initialization need not
        // wait for the update; the AtomicBoolean keeps it to one call.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }
    private static void initializeMobileAdsSdk() {
        // getAndSet makes sure that the completion listener, and with it the polling thread,
        // starts only once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(m_Activity.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("AdsAdmobController", String.format(
                            "Adapter name: %s, Decription:%s, latency:%d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                // Public flag other code can read to learn that SDK initialization has completed.
                mAdapterPreInit = true;
                loadAdsListener();
            }
        });
    }
    public static boolean isPrivacyOptionsRequired() {
        // False until init has fetched consent information.
        return consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    public static void showPrivacyOptionsForm() {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After the form closes, the SDK is initialized if ads may now be requested;
                    // this does nothing if it already was.
                    UserMessagingPlatform.showPrivacyOptionsForm(m_Activity, formError -> {
                        if (consentInformation.canRequestAds()) {
                            initializeMobileAdsSdk();
                        }
                        //检查是否有底部导航栏
                        NavigationBar.checkDeviceHasNavigationBar(m_Activity.getApplicationContext(),"showPrivacyOptionsForm");
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public static void admobDestory() {
        if (!m_IsInit) {
            return;
        }
        // m_IsInit is cleared, so a later init() call takes the new activity.
        m_IsInit = false;
        m_Activity = null;
        // Clears the placement map, so units after a later init are created anew.
        m_VideoUnits.clear();
    }
    public static void admobPause() {
        if (!m_IsInit) {
            return;
        }
        // Only the last shown unit gets pause and resume; it is set in showAds and cleared in
        // doAdsClose.
        if (m_LastVideoUnit != null) {
            m_LastVideoUnit.onPause();
        }
    }
    public static void admobResume() {
        if (!m_IsInit) {
            return;
        }
        if (m_LastVideoUnit != null) {
            m_LastVideoUnit.onResume();
        }
    }
}

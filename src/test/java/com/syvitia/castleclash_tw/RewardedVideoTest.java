package com.syvitia.castleclash_tw;

import static com.syvitia.castleclash_tw.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.InvokeHelper;
import com.SDKManager;
import com.ads.Admob.AdsAdmobController;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syvitia.sdk.service.request.IGGExcutor;

import org.cocos2dx.lib.EngineCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/** Rewarded video as the engine asks for it: the waterfall of assets/ads, then the one of remote config's eCPM units. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    @Test
    public void theWaterfallsShowTheAdAndTheEngineHearsRewardOrCloseEvenAfterAFailedShow() throws Exception {
        CastleClash.APPSFLYER_KEY = "af-dev-key-of-the-test";
        GameStart.run();
        try {
            relaunchAds();
            InvokeHelper.agreementDialogSignClickOther(); // analytics consent: AppsFlyer starts, ads start
            InvokeHelper.onDRARIZOFunctionInit("7003", "access-key"); // the SDK's event service (EC) hears ads from now
            // UMP consent (not required in this region) lets MobileAds start; then scene 1's unit loads
            until(() -> AdsAdmobController.mAdapterPreInit);
            assertFalse(InvokeHelper.checkIsPrivacyOptionsRequired());
            List<Map.Entry<String, Map<String, Object>>> af = AppsFlyerLib.getInstance().loggedEvents();
            int before = af.size(), ecBefore = GameStart.sentEvents().size();
            assertEquals("onRewardedVideoAdShowFinished(1)", close(show(), true));
            // AppsFlyer hears the impression and the click, for scene 1
            until(() -> af.stream().skip(before).filter(e -> e.getKey().startsWith("Ad")).count() >= 2);
            assertEquals("[AdImpression=1, AdClick=1]", af.stream().skip(before).filter(e -> e.getKey().startsWith("Ad"))
                    .map(e -> e.getKey() + "=" + e.getValue().get("AdsScene")).collect(Collectors.toList()).toString());
            // the SDK's event service hears them as often, once its requests are all done
            ThreadPoolExecutor requests = (ThreadPoolExecutor) IGGExcutor.instanceExecutor();
            until(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && ecAds(ecBefore).size() >= 2);
            assertEquals("[AdClick, AdImpression]", ecAds(ecBefore).toString());
            assertEquals("onRewardedVideoAdClose()", close(show(), false));
            // a scene above the loaded ones (assets/ads holds scene 1) loads and shows through scene 1, reported as asked
            InvokeHelper.loadVideobyAdsScene(6);
            assertEquals("onRewardedVideoAdShowFinished(6)", close(show(6), true));

            // A later launch: remote config's eCPM units (the first a unit that fails), fetched by an earlier launch, are active
            CastleClash.m_RewardAdUnitConfig = "rewarded_units";
            FirebaseRemoteConfig.PUBLISHED.put("rewarded_units", "no-such-unit,second");
            FirebaseRemoteConfig.getInstance().fetch();
            FirebaseRemoteConfig.getInstance().activate();
            relaunchAds();
            InvokeHelper.loadVideobyAdsScene(1);
            show().dismiss();
            // the player asks again before the reload: that ad was shown, so the show fails and the engine hears a close
            InvokeHelper.onRewardedVideoAdShow("reward", 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("[onRewardedVideoAdClose(), onRewardedVideoAdClose()]", adCalls().toString());
            assertEquals("onRewardedVideoAdShowFinished(1)", close(show(), true)); // the waterfall is usable again
        } finally {
            CastleClash.m_RewardAdUnitConfig = "";
            relaunchAds();
            InvokeHelper.onDRARIZODestroy(); // and the SDK functions end, as in the process's end
        }
    }

    private static RewardedAd show() throws Exception {
        return show(1);
    }

    /** The scene's ad on screen, once it is ready and the engine asks to show it. */
    private static RewardedAd show(int scene) throws Exception {
        until(() -> InvokeHelper.checkVideoAlready(scene));
        EngineCalls.clear();
        InvokeHelper.onRewardedVideoAdShow("reward", scene);
        until(() -> RewardedAd.onScreen() != null);
        return RewardedAd.onScreen();
    }

    /** The player taps the ad, earns the reward or not and closes it: what the engine hears last. */
    private static String close(RewardedAd ad, boolean reward) throws Exception {
        ad.click();
        if (reward) {
            ad.earnReward();
        }
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> !adCalls().isEmpty());
        return adCalls().get(adCalls().size() - 1);
    }

    /** What the engine heard of the ad (other engine calls, such as the trackers' id reads, left out). */
    private static List<String> adCalls() {
        return Arrays.stream(EngineCalls.calls()).filter(c -> c.startsWith("onRewarded")).collect(Collectors.toList());
    }

    /** The names of the ad events that the SDK's event service received after the first `skip` ({"event":"<name>", ...}). */
    private static List<String> ecAds(int skip) {
        return GameStart.sentEvents().stream().skip(skip).map(e -> e.split("\"")[3]).filter(n -> n.startsWith("Ad")).sorted().collect(Collectors.toList());
    }

    /** Ads start again on the next call, as in a new launch of the process (this JVM keeps one for all tests). */
    private static void relaunchAds() throws Exception {
        Field started = SDKManager.class.getDeclaredField("adsStarted");
        started.setAccessible(true);
        started.set(SDKManager.getInstance(), false);
    }
}

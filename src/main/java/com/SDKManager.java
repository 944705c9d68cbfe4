package com;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ads.AdsController;
import com.af.AFEventManager;
import com.evvedor.CCFCMPushNotification;
import com.evvedor.CCNativeFCMPuchMessage;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.welroVan.AdFirebaseTracker;

import java.util.Map;

/**
 * The one router between the engine's calls (InvokeHelper) and the code that does each job:
 * payment (DRARIZOPaymentUtil), passport (IGGPermit), the SDK (DRARIZOHelper), ads (AdsController,
 * AdFirebaseTracker), analytics (AFEventManager), push (CCFCMPushNotification,
 * CCNativeFCMPuchMessage) and the community SDK (WegamersSDK). This is the Google Play build of the
 * traditional-Chinese package: partners it holds no code for (Amazon, RuStore, VK, Facebook,
 * Supersonic, Tapjoy, live webcast, ad-exchange channel, APK expansion files, third-party payment)
 * answer as absent.
 */
public class SDKManager {
    private static SDKManager instance;
    private boolean adsStarted;

    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /** Ads and the Firebase tracker start on the first call that needs them, in the game's activity. */
    private void startAds() {
        if (!adsStarted) {
            adsStarted = true;
            AdFirebaseTracker.init(InvokeHelper.GameInstance);
            AdsController.Init(InvokeHelper.GameInstance);
        }
    }

    // ---- build flags
    public boolean IsMultidexLanguage() {
        return !TextUtils.isEmpty(GlobeSetting.MultidexKey);
    }

    public boolean IsAmazon() {
        return false;
    }

    public boolean IsRUPackage() {
        return false;
    }

    public boolean IsRUStorePackage() {
        return false;
    }

    public boolean IsVkLogin() {
        return false;
    }

    // ---- SDK
    public void onDRARIZOFunctionInit(String iggId, String accessKey, boolean useFcm) {
        DRARIZOHelper.onDRARIZOFunctionInit(iggId, accessKey, useFcm);
    }

    /** The SDK's language follows the game id (DRARIZOHelper); no other SDK here takes the engine's. */
    public void AllocateSDKValue(int langNum) {
    }

    public void putString(String key, String value) {
        PreferencesUtils.putString(InvokeHelper.GameInstance, key, value);
    }

    public void onThirdSDKDestory() {
        if (adsStarted) {
            AdsController.onAdsDestory();
        }
        WegamersSDK.getInstance().onDestroy();
    }

    // ---- payment: the order's owner is the player the engine is signed in as
    public void iggBuyItem(String itemId, String price) {
        DRARIZOPaymentUtil.buyItem(itemId, InvokeHelper.GetIggId());
    }

    public void SubscribeItem(String itemId, String price) {
        DRARIZOPaymentUtil.SubscribeItem(itemId, InvokeHelper.GetIggId());
    }

    public String getGPCurrencyPrice(int itemId) {
        return DRARIZOPaymentUtil.getGPCurrencyPrice(itemId);
    }

    public void buyItemThird(String goodsInfo) {
    }

    // ---- passport: for the signed-in player and the access key the engine set
    public void bindIGGPassport(int type, String jsonData) {
        IGGPermit.bindIGGAccount(InvokeHelper.GetIggId(), InvokeHelper.m_AccessKey);
    }

    public void loginByIGGPassport(int bindType) {
        IGGPermit.loginIGGAccount(InvokeHelper.GetIggId());
    }

    public void onIGGPassportCreateId() {
        IGGPermit.onIGGPassportCreateId();
    }

    public void onCreatIdByIGGPassport() {
        IGGPermit.onIGGPassportCreateId();
    }

    public void onIGGPassportCheckBind(int type, String iggId, boolean isCheck) {
        IGGPermit.onIGGPassportCheckBind(iggId, InvokeHelper.m_AccessKey, isCheck);
    }

    // ---- push
    public void RegisterGCM(String iggId) {
        CCFCMPushNotification push = CCFCMPushNotification.sharedInstance();
        push.initSDK(InvokeHelper.GameInstance);
        push.initialize(iggId);
        push.register();
    }

    public boolean IsRegisterGCM() {
        return CCFCMPushNotification.sharedInstance().IsInitialized();
    }

    public void UnRegisterGCM() {
        CCFCMPushNotification.sharedInstance().uninitialize();
    }

    public void pushMessage(String message, int time) {
        CCNativeFCMPuchMessage.init(InvokeHelper.GameInstance);
        CCNativeFCMPuchMessage.pushMessage(message, time);
    }

    public void checkPushOnlineState(String oldMD5, int time) {
        CCNativeFCMPuchMessage.init(InvokeHelper.GameInstance);
        CCNativeFCMPuchMessage.checkPushOnlineState(oldMD5, time);
    }

    public void registerSDKUid(int num) {
    }

    // ---- ads
    public void onRewardedVideoAdShow(String adsName, int adsScene) {
        startAds();
        AdsController.showAds(adsScene);
    }

    public boolean checkVideoAlready(int adsScene) {
        startAds();
        return AdsController.checkAdsAready(adsScene);
    }

    public void loadVideobyAdsScene(int adsScene) {
        startAds();
        AdsController.loadAds(adsScene);
    }

    public boolean checkIsPrivacyOptionsRequired() {
        startAds();
        return AdsController.checkIsPrivacyOptionsRequired();
    }

    public void showPrivacyOptions() {
        startAds();
        AdsController.showPrivacyOptions();
    }

    /** AppsFlyer's ad events; the ad units tell IGGSDKECEvent themselves. */
    public void trackAdsEvent(GlobeSetting.AdsEventType type, int adsScene, String... args) {
        AFEventManager.onTrackAdsEvent(type, adsScene);
    }

    public void setOpenConsentTypeFirebaseAnalytics() {
        startAds();
        AdFirebaseTracker.setOpenConsentTypeFirebaseAnalytics();
    }

    public void setCloseConsentTypeFirebaseAnalytics() {
        startAds();
        AdFirebaseTracker.setCloseConsentTypeFirebaseAnalytics();
    }

    public void checkAdmobToken(String token, String fcmInstanceId) {
        AdFirebaseTracker.checkAdmobToken(token, fcmInstanceId);
    }

    public void saveAdmobToken(String token) {
        AdFirebaseTracker.saveAdmobToken(token);
    }

    public void setAdmobUserLevelProperty(Map<String, String> data) {
        AdFirebaseTracker.setAdmobUserLevelProperty(data);
    }

    // ---- community SDK: its new-message dot goes to the engine, on the engine's thread
    public void onGameSNSInit(String gameId, String userId) {
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setSdkId(gameId);
        params.setGameAccountId(userId);
        WegamersSDK sdk = WegamersSDK.getInstance();
        sdk.setSdkParams(params);
        sdk.setWGMsgReddotListener(isNew -> InvokeHelper.GameInstance.runOnGLThread(() -> InvokeHelper.onGameSNSReddot(isNew)));
        sdk.initialize(InvokeHelper.GameInstance);
    }

    public void onGameSNSClick() {
        WegamersSDK.getInstance().startBrowser(InvokeHelper.GameInstance);
    }

    // ---- store pages
    public void browserToGoogleMarket(String url) {
        try {
            InvokeHelper.GameInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending"));
        } catch (ActivityNotFoundException e) {
            InvokeHelper.GameInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void goRatingInAppRUStore() {
    }

    // ---- partners this build has no code for
    public void trackingFBEvent(int eventId, float number, String jsonData) {
    }

    public void trackingFBCPEEvent(String eventName, String jsonData) {
    }

    public void VKSDKLogin() {
    }

    public void VKSDKInviteFriend() {
    }

    public void VKSDKFriendInvited(int num) {
    }

    public void SupersonicOffer() {
    }

    public void tapjoyLink(String verifier, int state) {
    }

    public void openLiveWebcast(String liveId, int relationType, String customInfo) {
    }

    public void SubmitAdxChannelInfo(int subId) {
    }

    public void IsExpansionFilesExisted(int platformType) {
    }
}

/*
 * Wraps the DRARIZO SDK for one Activity and keeps all of its state in static fields, so every
 * caller shares one instance. init stores the Activity and a header map, then getDRARIZOInstance
 * builds the configuration, sets the language and starts asynchronous initialization. The
 * InitFinish callback either retries once on failure or, on success, posts the external app config
 * and may start the agreement consent flow. That flow looks up the region, checks for pending
 * signing, and then either fills dialog data through InvokeHelper or applies consent to the
 * analytics SDKs. The game's later dialog and consent calls reuse the agreementSigningV2 and
 * signingFile objects left by that flow, and onDRARIZODestroy clears the init flags, retry count,
 * session and SDK reference so that init can run again.
 */
package com;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.af.AFEventManager;
import com.gpc.sdk.GPCConfigurationProvider;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.gpc.sdk.agreementsigning.GPCAgreementSigningImpl;
import com.gpc.sdk.agreementsigning.GPCAgreementSigningV2;
import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningInSetting;
import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningOption;
import com.gpc.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.gpc.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.gpc.sdk.bean.GPCExternalAppConfig;
import com.gpc.sdk.permision.PermissionsController;
import com.gpc.sdk.risk.GPCRiskManagement;
import com.gpc.sdk.risk.listener.GPCGetCachedRegionListener;
import com.syvitia.sdk.agreementsigning.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGFCMPushNotification;
import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DRARIZOHelper {

    private static final String TAG = "DRARIZOHelper";
    /**
     * Set only by init. getDRARIZOInstance, checkRegion and the restore callback all read it, so
     * init must run before any of them.
     */
    private static Activity mActivity;
    /**
     * Null until init runs. It holds at most the one multi-language header, and getDRARIZOInstance
     * hands it to the SDK for both API and WebView requests.
     */
    private static Map<String, String> mMultidexMap;
    public static DRARIZO mDRARIZO;
    /**
     * Becomes true only in InitFinish.onSuccess. FCM registration and the agreement check both do
     * nothing while it is false.
     */
    private static boolean mDRARIZOInit;
    private static IGGSession mSession;
    /**
     * Counts failed initializations. onFailed retries only while it is 0, and onDRARIZODestroy
     * resets it so that one retry is allowed again.
     */
    private static int mDRARIZOInitCount;
    /**
     * True after a success or after the final failure, so it marks "finished" rather than
     * "succeeded". Use mDRARIZOInit to tell the two apart.
     */
    private static boolean mDRARIZOInitComplete;
    private static GPCConfigurationProvider mIGGConfigurationManager;
    /**
     * Stored by onIGGCreateAppconfig and read only when InitFinish.onSuccess runs, so a value must
     * be in place before initialization finishes for it to be posted.
     */
    private static String mXIGGStr = "";
    private static String mV3Str = "";
    /**
     * The previous instance is uninitialized before each re-registration and on destroy.
     */
    private static IGGFCMPushNotification mPushNotification;

    /**
     * Holds the last result of the cached-region lookup and stays "" until that lookup completes.
     * restoreAssignedAgreements proceeds only when it equals "EU".
     */
    private static String mStrRegion = "";
    /**
     * Null until checkAgreementsPendingSigningState runs. Each run replaces it with a new
     * instance.
     */
    private static GPCAgreementSigningV2 agreementSigningV2;
    private static boolean mRequestCheckEUSigningState; //请求检查EU 签名状态
    /**
     * Assigned only inside callbacks of agreementSigningV2. A non-null value therefore means that
     * agreementSigningV2 is also set.
     */
    private static IGGAgreementSigningFile signingFile; // 协议文件信息
    private static GPCAgreementSigningInSetting inSetting;
    public static IGGAccountManagementGuideline sGuideline;

    /**
     * Lazily caches the shared guideline instance on first call. Because sGuideline is public, a
     * value assigned from outside is returned unchanged.
     */
    public static IGGAccountManagementGuideline getGuideline() {
        if (sGuideline == null) {
            IGGLogin mLogin = IGGLogin.sharedInstance();
            sGuideline = IGGAccountManagementGuideline.sharedInstance();
        }
        return sGuideline;
    }

    /**
     * 初始化IGGSDK
     *
     * @param app 当前Activity
     */
    public static void init(Activity app) {
        mActivity = app;

        // Must be filled before getDRARIZOInstance, which passes this map as request headers.
        mMultidexMap = new HashMap<String, String>();
        //得到多语言的定义
        if (SDKManager.getInstance().IsMultidexLanguage()) {
            mMultidexMap.put(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);
        }

        //init DRARIZO
        getDRARIZOInstance();
    }

    /**
     * Runs the post-login setup in order: session, event preinit, payment check, ticket and
     * other-function init, then FCM when requested. An exception in any step skips the remaining
     * steps and is only logged. FCM registration takes effect only once mDRARIZOInit is true.
     */
    public static void onDRARIZOFunctionInit(String iggid, String access_key, boolean isuse_fcm) {
        try {
            createSession(iggid, access_key);

            //event Function
            IGGSDKECEvent.preInit();

            //init Payment
            DRARIZOPaymentUtil.checkSDKPaymentStatus(iggid);

            //other Function
            IGGTSHTicket.init(mActivity);
            DRARIZOOhterFuntion.init(mActivity);
            if (isuse_fcm) {
                onIGGFCMRegister(iggid);
            }

        } catch (Exception e) {
            Log.d(GlobeSetting.TAG + TAG, "onDRARIZOFunctionInit:" + e.toString());
        }
    }

    public static void onOpsSDKInitComplete() {
        IGGTSHTicket.onConvertToGetSSOToken();
    }

    /**
     * Reports "finished", not "succeeded". For example, it is also true after the second failed
     * initialization.
     */
    public static boolean checkIGGCompleteState() {
        return mDRARIZOInitComplete;
    }

    /**
     * Does nothing for an empty url, and opens the url unchanged when no session exists. Otherwise
     * it asks the session for a web SSO token and opens the url from inside the asynchronous
     * callback.
     */
    public static void onConvertAccessKeyToSSOToken(final boolean isWeb, final String iggurl) {
        if (iggurl.length() == 0) {
            return;
        }

        if (getSession() == null) {
            InvokeHelper.dealToBrowser(isWeb, iggurl);
            return;
        }


        getSession().requestSSOTokenForWeb("GAME", (exception, ssoToken) -> {
            String url = iggurl;
            try {
                if (ssoToken != null && ssoToken.length() != 0) {
                    String head = "signed_key=";
                    String end = "&uid";
                    // replace the signed_key part of the url with the SSO token
                    String sso = "sso_token=" + ssoToken;
                    // Swaps the text from "signed_key=" up to "&uid" for the token. For example,
                    // "a?signed_key=abc&uid=5" with token T becomes "a?sso_token=T&uid=5". If
                    // either marker is missing, or "&uid" comes first, substring throws, and the
                    // catch leaves the url unchanged.
                    String temp = url.substring(url.indexOf(head), url.indexOf(end));
                    url = url.replace(temp, sso);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(GlobeSetting.TAG + TAG, e.toString());
            }
            // Runs even when the token is empty or the rewrite threw, so the browser always opens
            // either the rewritten url or the original one.
            InvokeHelper.dealToBrowser(isWeb, url);
        });

    }

    /**
     * Appends one line holding a timestamp, id, access key and token to TestCode.txt in the OBB
     * directory, creating the file if needed.
     */
    private static void TestCode(String iggid, String access_key, String ssotoken) throws IOException {
        StringBuffer sbf = new StringBuffer();
        String mCachePath = mActivity.getObbDir().getAbsolutePath() + File.separator;
        File m_Targetfile = new File(mCachePath, "TestCode.txt");
        if (!m_Targetfile.exists()) {
            m_Targetfile.createNewFile();
        }

        Date date = new Date();
        long timestamp = date.getTime();
        String entry = "timestamp:" + String.valueOf(timestamp)
                + ",IggId:" + iggid
                + ",AccessKey:" + access_key
                + ",webSSOToken:" + ssotoken;

        // Copies every existing line, each followed by a newline, so the rewrite below keeps
        // earlier entries and puts the new entry last.
        BufferedReader bfr = new BufferedReader(new FileReader(m_Targetfile));
        String lineTxt = null;
        lineTxt = bfr.readLine();
        while (lineTxt != null) {
            sbf.append(lineTxt).append("\n");

            lineTxt = bfr.readLine();
        }
        bfr.close();

        if (lineTxt == null)
            sbf.append(entry);
        else
            sbf.append(lineTxt).append("\n").append(entry);

        FileWriter fwr = new FileWriter(m_Targetfile);
        fwr.write(sbf.toString(), 0, sbf.length());
        fwr.close();
    }

    public static boolean getDRARIZOInitState() {
        return mDRARIZOInit;
    }

    /**
     * Null until init has run.
     */
    public static Map<String, String> getMultidexMap() {
        return mMultidexMap;
    }

    /**
     * Creates and initializes the SDK at most once. It returns null when the game id is null, "",
     * or "0", and also after a failed construction. Any exception resets mDRARIZO to null so a
     * later call tries again.
     */
    public static DRARIZO getDRARIZOInstance() {
        if (mDRARIZO == null) {
            try {
                // The id also feeds InitGPCSDKLangType, which parses it as an int.
                String mStrIGGProjectID = InvokeHelper.GetGameId();

                if (mStrIGGProjectID == null || mStrIGGProjectID.equals("") || mStrIGGProjectID.equals("0")) {
                    return mDRARIZO;
                }

                // The delegate and game id go into the configuration provider, whose
                // createConfiguration result is later passed to initialize.
                GameDelegate gamedelegate = new GameDelegate();
                mIGGConfigurationManager = new GPCConfigurationProvider(mActivity.getApplication(), mActivity, mStrIGGProjectID, gamedelegate);
                mIGGConfigurationManager.setProcessRepaymentPurchaseEnable(true);
                mDRARIZO = DRARIZO.sharedInstance();
                // onCreate must precede the language setup, which returns early unless mDRARIZO is
                // set, and also precede initialize.
                mDRARIZO.onCreate();
                // 设置GPCSDK 语言
                InitGPCSDKLangType();
                // Initialization finishes asynchronously in InitFinish. Until then mDRARIZOInit
                // stays false.
                mDRARIZO.initialize(mActivity.getApplication(), mIGGConfigurationManager.createConfiguration(), new InitFinish());

                //得到多语言的定义
                if (SDKManager.getInstance().IsMultidexLanguage()) {
                    // This is the same condition init uses to fill the map, so headers are set
                    // only when the map holds the multi-language entry.
                    mDRARIZO.setCommonApiRequestHeaders(mMultidexMap);
                    mDRARIZO.setCommonWebViewRequestHeaders(mMultidexMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mDRARIZO = null;
                Log.d(GlobeSetting.TAG + TAG, e.toString());
            }
        }

        return mDRARIZO;
    }

    /**
     * Stores both strings before getDRARIZOInstance. If the SDK already exists, that call returns
     * it without reinitializing, and the strings are used only when InitFinish.onSuccess runs.
     */
    public static void onIGGCreateAppconfig(String xIGGstr, String v3str) {
        mXIGGStr = xIGGstr;
        mV3Str = v3str;
        getDRARIZOInstance();
    }

    /**
     * Any existing push instance is uninitialized even when init has not succeeded. In that case
     * no push instance stays active after the call.
     */
    public static void onIGGFCMRegister(String iggid) {
        if (mPushNotification != null) {
            mPushNotification.uninitialize();
        }
        if (mDRARIZOInit) {
            mPushNotification = IGGFCMPushNotification.sharedInstance();
            mPushNotification.initialize(iggid);
        }
    }

    /**
     * Shuts down payment, the SDK and push first, then clears the fields so the next
     * getDRARIZOInstance builds a new SDK. Region, signing objects, the header map and the
     * Activity are left as they are.
     */
    public static void onDRARIZODestroy() {
        DRARIZOPaymentUtil.onPaymengtDestory();

        if (mDRARIZO != null) {
            mDRARIZO.onDestroy();
        }
        if (mPushNotification != null) {
            mPushNotification.uninitialize();
        }
        mDRARIZO = null;
        mSession = null;
        mIGGConfigurationManager = null;
        mDRARIZOInit = false;
        mDRARIZOInitCount = 0;
        mDRARIZOInitComplete = false;

        //REGISTER CMP SDK
        setRequestCheckEUSigningState(false);

        IGGSDKECEvent.onIGGSDKECEventDestory();
        try {
            // Exceptions from the ticket teardown are only logged, so the SDKManager teardown
            // below still runs.
            IGGTSHTicket.onTSHDestory();
        } catch (Exception e) {
            Log.d(GlobeSetting.TAG + TAG, "onTSHDestory:" + e.toString());
        }

        //事件销毁
        SDKManager.getInstance().onThirdSDKDestory();
    }

    /**
     * Reuses the current session only when it has a non-empty access key and user id that both
     * equal the arguments. Otherwise it creates a new IGG_ACCOUNT session.
     */
    public static IGGSession createSession(String IggID, String AccessKey) {
        if (mSession == null) {
            mSession = IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.IGG_ACCOUNT, IggID,
                    AccessKey, true, "1", "", "");
        } else {
            if (!TextUtils.isEmpty(mSession.getAccesskey()) && !TextUtils.isEmpty(mSession.getIGGId())) {
                // A new session is built when the stored key or id differs. For example, a stored
                // id "7" with key "k1" and a call with ("7", "k2") replaces the session.
                if (!mSession.getAccesskey().equals(AccessKey) ||
                        !mSession.getIGGId().equals(IggID)) {
                    mSession = IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.IGG_ACCOUNT,
                            IggID, AccessKey, true, "1", "", "");
                }
            } else {
                mSession = IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.IGG_ACCOUNT,
                        IggID, AccessKey, true, "1", "", "");
            }
        }

        return mSession;
    }

    /**
     * Null until createSession runs, and again after onDRARIZODestroy.
     */
    public static IGGSession getSession() {
        return mSession;
    }

    public static GPCConfigurationProvider getIGGConfigurationManager() {
        return mIGGConfigurationManager;
    }

    /**
     * Receives the asynchronous result of DRARIZO.initialize and updates the shared init flags and
     * retry count.
     */
    public static class InitFinish implements DRARIZO.InitFinishedListener {

        @Override
        public void onSuccess() {
            Log.d(GlobeSetting.TAG + TAG, "DRARIZO:onSuccess");
            GPCExternalAppConfig mAppConfig = new GPCExternalAppConfig();
            // XData is always set, even when it is the default "".
            mAppConfig.setXData(mXIGGStr);
            try {
                if (mV3Str != null && !mV3Str.isEmpty()) {
                    JSONObject obj = new JSONObject();
                    // Wraps the string as a one-key JSON object. For example, mV3Str "abc" yields
                    // {"_":"abc"}, while an empty or null value leaves raw unset.
                    obj.put("_", mV3Str);
                    mAppConfig.setRaw(obj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mDRARIZO is non-null at this point, so this returns the existing instance rather
            // than creating one.
            getDRARIZOInstance().postExternalConfig(mAppConfig);

            // Both flags must be true before the agreement check, which returns early while
            // mDRARIZOInit is false.
            mDRARIZOInit = true;
            mDRARIZOInitComplete = true;
            //REGISTER CMP SDK
            checkAgreementsPendingSigningState();
        }

        @Override
        public void onFailed() {
            // Trace: on the first failure the count is 0, so it retries, sets complete to false,
            // and the count becomes 1. On the second failure it sets complete to true and the
            // count becomes 2. If the retry fails before initialize is reached, no further
            // callback arrives and complete stays false.
            mDRARIZOInit = false;
            // mDRARIZO is cleared before the retry so that getDRARIZOInstance builds a new instance
            // instead of returning the failed one.
            mDRARIZO = null;
            // retry the initialization once
            if (mDRARIZOInitCount < 1) {
                getDRARIZOInstance();
                mDRARIZOInitComplete = false;
            } else
                mDRARIZOInitComplete = true;
            mDRARIZOInitCount++;
            Log.d(GlobeSetting.TAG + TAG, "DRARIZOInit:onFailed");
        }
    }

    /**
     * Picks the SDK language from the game id, with "en" for any id not listed. A non-numeric id
     * makes parseInt throw, and getDRARIZOInstance catches that and clears mDRARIZO.
     */
    private static void InitGPCSDKLangType() {
        if (mDRARIZO == null) {
            return;
        }
        String gameID = InvokeHelper.GetGameId();
        String langCode = "en";
        // Several ids share a language code. The id is read again here rather than passed in.
        switch (Integer.parseInt(gameID)) {
            case 1030029907:
            case 1030029902:
                langCode = "zh-tw";
                break;
            case 1030039902:
                langCode = "de";
                break;
            case 1030049912:
            case 1030049905:
            case 1030049902:
                langCode = "fr";
                break;
            case 1030059902:
            case 1030071102:
                langCode = "ru";
                break;
            case 1030069905:
            case 1030069902:
                langCode = "ja";
                break;
            case 1030079902:
                langCode = "es";
                break;
            case 1030089902:
                langCode = "th";
                break;
            case 1030099902:
                langCode = "id";
                break;
            case 1030109904:
            case 1030109902:
                langCode = "ko";
                break;
            case 1030119902:
                langCode = "it";
                break;
            case 1030129902:
                langCode = "tr";
                break;
            case 1030139902:
                langCode = "pt";
                break;
            case 1030159902:
                langCode = "ar";
                break;
            case 1030179902:
                langCode = "vi";
                break;
        }

        mDRARIZO.getI18N().add(mActivity, InvokeHelper.GetGameId(), langCode);

    }

    /**
     * 得到权限控制部分的控制器
     */
    public static PermissionsController getPermissionsController() {
        // Null before the SDK is created and after onDRARIZODestroy.
        if (mDRARIZO != null) {
            return mDRARIZO.getPermissionsController();
        }
        return null;
    }


    /**
     * 检查开发是否存在EU协议上传
     */
    public static void checkAgreementsPendingSigningState() {
        // InitFinish.onSuccess calls this once. If the request flag is set only after init has
        // succeeded, the game must call this again for the check to run.
        if (!mDRARIZOInit || !DRARIZOHelper.mRequestCheckEUSigningState) {
            return;
        }

        DRARIZOHelper.agreementSigningV2 = new GPCAgreementSigningImpl("");
        DRARIZOHelper.checkRegion();
    }

    /**
     * Must be set to true before initialization succeeds for the automatic agreement check to run.
     */
    public static void setRequestCheckEUSigningState(boolean mRequestCheckEUSigningState) {
        DRARIZOHelper.mRequestCheckEUSigningState = mRequestCheckEUSigningState;
    }

    /**
     * Determine that the user are in EU
     */
    private static void checkRegion() {
        // The error argument is ignored. Any region that is not "EU", including null, takes the
        // non-EU path.
        GPCRiskManagement risk = new GPCRiskManagement();
        risk.getCachedRegion(mActivity, new GPCGetCachedRegionListener() {
            @Override
            public void onComplete(IGGException e, String region) {
                mStrRegion = region;
                if ("EU".equals(region)) { // Player in EU
                    checkAgreementsPendingSigning();
                } else { // 玩家在非EU地区
                    // Reports status codes 0 and 3 with no ids, then applies full consent through
                    // initCMPSDK.
                    InvokeHelper.onSetAgreementSigningStatus(0, 3, null, null, "", "", "", "", "", "", "", "");
                    initCMPSDK();
                    InvokeHelper.checkNeedSendAFEventOnRegisterGCM();
                }
            }
        });
    }

    /**
     * 检查是否有待签署协议的状态
     */
    private static void checkAgreementsPendingSigning() {
        // Status values 1, 3 and any unlisted value apply the stored consent immediately. Value 2
        // defers consent until the user answers a dialog.
        GPCCheckAgreementsPendingSigningListener listener = new GPCCheckAgreementsPendingSigningListener() {
            @Override
            public void onSuccess(IGGAgreementSigningStatus status, List<String> positiveIds, List<String> negativeIds) {

                // Stored before branching so that a later sign click can presign the same file.
                signingFile = status.getAgreementSigningFile();
                if (status.getIGGAgreementSigningStatusValue() == 1) {
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户已经签署过协议，无需在显示弹窗，游戏需要根据用户选择初始化第三方SDK.");
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户已经签署过协议，同意项：" + positiveIds);
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户已经签署过协议，未同意项:" + negativeIds);
                    //设置协议上传的缓存状态， 1：缓存协议上传的所需要的数据
                    InvokeHelper.onSetAgreementSigningStatus(0, 1, positiveIds, negativeIds, "", "", "", "", "", "", "", "");
                    //协议上传 : GOOGLE_ANALYTICS_SDK ，control firebase
                    initEUCMPSDK(positiveIds, negativeIds);
                    InvokeHelper.checkNeedSendAFEventOnRegisterGCM();
                } else if (status.getIGGAgreementSigningStatusValue() == 3) {
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户已经操作过弹窗，但是还未签署协议，此时也不需要弹窗,游戏需要根据用户选择初始化第三方SDK.");
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户已经操作过弹窗，同意项：" + positiveIds);
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户已经操作过弹窗，未同意项:" + negativeIds);
                    //设置协议上传的缓存状态， 1：缓存协议上传的所需要的数据
                    InvokeHelper.onSetAgreementSigningStatus(0, 1, positiveIds, negativeIds, "", "", "", "", "", "", "", "");
                    //协议上传 : GOOGLE_ANALYTICS_SDK ，control firebase
                    initEUCMPSDK(positiveIds, negativeIds);
                    InvokeHelper.checkNeedSendAFEventOnRegisterGCM();
                } else if (status.getIGGAgreementSigningStatusValue() == 2) {
                    // In this branch, neither consent nor the AF event check is applied until
                    // agreementDialogSignClick or agreementDialogSignClickOther runs.
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户还未操作过弹窗，显示弹窗");
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户还未操作过弹窗，同意项：" + positiveIds);
                    LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户还未操作过弹窗，未同意项:" + negativeIds);
                    //检查弹框的模式
                    checkShowDialogType(status, positiveIds, negativeIds);
                } else {
                    //设置协议上传的缓存状态， 1：缓存协议上传的所需要的数据
                    InvokeHelper.onSetAgreementSigningStatus(0, 1, positiveIds, negativeIds, "", "", "", "", "", "", "", "");
                    //协议上传 : GOOGLE_ANALYTICS_SDK ，control firebase
                    initEUCMPSDK(positiveIds, negativeIds);
                    InvokeHelper.checkNeedSendAFEventOnRegisterGCM();
                }
            }

            @Override
            public void onFailure(IGGException e) {
                // A failed check is treated like a non-EU player: cached status is set with no
                // ids, and full consent is applied.
                LogUtils.e("DRARIZOHelper", "", e);
                LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 检查是否有待签署协议状态接口异常，第三方 SDK 默认全部同意。游戏需在此调用第三方SDK接口.");
                //协议上传 : GOOGLE_ANALYTICS_SDK ，true ，默认开启firebase
                LogUtils.i("DRARIZOHelper", "[CMP-DEMO] FirebaseAnalytics setAnalyticsCollectionEnabled is true");
                //设置协议上传的缓存状态， 1：缓存协议上传的所需要的数据
                InvokeHelper.onSetAgreementSigningStatus(0, 1, null, null, "", "", "", "", "", "", "", "");
                initCMPSDK();
                InvokeHelper.checkNeedSendAFEventOnRegisterGCM();
            }
        };

        // Calling getDRARIZOInstance here may create the SDK if it is absent. The check is sent
        // only if an instance exists.
        if (DRARIZOHelper.getDRARIZOInstance() != null) {
            agreementSigningV2.checkAgreementsPendingSigning(listener);
        }
    }

    /**
     * Type 3 builds EU dialog data with options, type 2 does nothing at all, and every other type
     * builds the simpler dialog data.
     */
    private static void checkShowDialogType(IGGAgreementSigningStatus status, List<String> positiveIds, List<String> negativeIds) {
        // 通过getType判断弹窗的模式
        if (status.getType() == 3) {
            //弹出EU的上传协议模式
            showAgreementDialogEU(status, positiveIds, negativeIds);
        } else if (status.getType() == 2) {
            //此类型不显示弹窗
        } else {
            //弹出非EU的弹窗
            showAgreementDialogOther(status, positiveIds, negativeIds);
        }
    }

    /**
     * Reads the agreements from signingFile rather than from status. strPCO joins "name+url" with
     * ";"; for example, agreements (A, uA) and (B, uB) give "A+uA;B+uB".
     */
    public static void showAgreementDialogEU(IGGAgreementSigningStatus status,
                                             List<String> positiveIds, List<String> negativeIds) {
        StringBuilder strPCO = new StringBuilder("");
        List<IGGAgreement> agreements = signingFile.getAgreements();
        int agreementSize = agreements.size();
        int j = 0;
        for (IGGAgreement agreement : signingFile.getAgreements()) {
            strPCO.append(agreement.getLocalizedName()).append("+").append(agreement.getUrl());
            j++;
            if (j < agreementSize) {
                strPCO.append(";");
            }

        }

        // There is no separator between variables or options. For example, option L with variable
        // (N, u) followed by option M with (P, v) gives "L+N+uM+P+v".
        StringBuilder strOLU = new StringBuilder("");
        List<GPCAgreementSigningOption> agreementOptions = status.getAgreementOptions();
        for (int i = 0; i < agreementOptions.size(); i++) {
            GPCAgreementSigningOption optionOLU = agreementOptions.get(i);
            strOLU.append(optionOLU.getLabel()).append("+");
            Map<String, IGGAgreement> optionOLUMap = optionOLU.getVariables();
            for (Map.Entry<String, IGGAgreement> optionOLUentry : optionOLUMap.entrySet()) {
                strOLU.append(optionOLUentry.getValue().getLocalizedName()).append("+");
                strOLU.append(optionOLUentry.getValue().getUrl());
            }
        }

        //设置弹窗的数据缓存 ，
        InvokeHelper.onSetAgreementSigningStatus(1, 1, positiveIds, negativeIds,
                signingFile.getLocalizedActionRefuse(), signingFile.getLocalizedActionAcceptionAll(),
                signingFile.getLocalizedAction(), signingFile.getLocalizedActionMoreInfo(),
                strOLU.toString(), strPCO.toString(),
                signingFile.getLocalizedTitle(),
                signingFile.getLocalizedCaption());
    }

    /**
     * Uses the status's own file and leaves signingFile untouched. It passes codes 1 and 3 with no
     * ids and fills only action, agreements, title and caption.
     */
    public static void showAgreementDialogOther(IGGAgreementSigningStatus status,
                                                List<String> positiveIds, List<String> negativeIds) {
        IGGAgreementSigningFile agreementSigningFile = status.getAgreementSigningFile();

        StringBuilder strPCO = new StringBuilder("");
        List<IGGAgreement> agreements = agreementSigningFile.getAgreements();
        int agreementSize = agreements.size();
        int j = 0;
        for (IGGAgreement agreement : agreementSigningFile.getAgreements()) {
            strPCO.append(agreement.getLocalizedName()).append("+").append(agreement.getUrl());
            j++;
            if (j < agreementSize) {
                strPCO.append(";");
            }
        }

        //设置弹窗的数据缓存 ，
        InvokeHelper.onSetAgreementSigningStatus(1, 3, null, null,
                "", "",
                agreementSigningFile.getLocalizedAction(), "",
                "", strPCO.toString(),
                agreementSigningFile.getLocalizedTitle(),
                agreementSigningFile.getLocalizedCaption());
    }

    /**
     * Takes comma-separated ids and drops empty parts. For example, "A,,B" becomes [A, B], and ""
     * becomes an empty list. Consent is applied before the upload, and the upload is skipped when
     * no signing file was stored.
     */
    public static void agreementDialogSignClick(String positives, String negatives) {
        //用户还未操作过弹窗，显示弹窗
        LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户还未操作过弹窗，显示弹窗, 游戏需要根据用户选择初始化第三方SDK");
        LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户还未操作过弹窗，用户提交的同意项：" + positives);
        LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 用户还未操作过弹窗，用户提交的未同意项:" + negatives);
        //游戏内置弹窗，通过用户选择提交
        String[] StrPositiveArray = positives.split(",");
        List<String> positiveList = new ArrayList<String>();
        for (int i = 0; i < StrPositiveArray.length; i++) {
            if (StrPositiveArray[i] != null && StrPositiveArray[i].length() > 0)
                positiveList.add(StrPositiveArray[i]);
        }
        String[] StrNegativeArray = negatives.split(",");
        List<String> negativeList = new ArrayList<String>();
        for (int i = 0; i < StrNegativeArray.length; i++) {
            if (StrNegativeArray[i] != null && StrNegativeArray[i].length() > 0)
                negativeList.add(StrNegativeArray[i]);
        }

        //initial the third sdk；
        initEUCMPSDK(positiveList, negativeList);
        //requesr upload the agreement
        if (signingFile != null)
            DRARIZOHelper.agreementSigningV2.presignedEUSpecialConditions(signingFile, positiveList, negativeList);

        InvokeHelper.checkNeedSendAFEventOnRegisterGCM();
    }

    /**
     * Applies full consent and presigns the stored file. This is the click path for the non-EU
     * dialog.
     */
    public static void agreementDialogSignClickOther() {
        initCMPSDK();
        if (signingFile != null)
            DRARIZOHelper.agreementSigningV2.presigned(signingFile);

        InvokeHelper.checkNeedSendAFEventOnRegisterGCM();
    }

    /**
     * agreementSigningV2 is assigned only in checkAgreementsPendingSigningState; before that (or
     * without an initialized SDK) there is nothing to sign.
     */
    public static void signAfterLogin() {
        if (agreementSigningV2 == null) {
            return;
        }
        agreementSigningV2.sign(new IGGSigningListener() {
            @Override
            public void onSigned(IGGException e) {
                //根据异常信息
                if (e.isOccurred()) {
                    LogUtils.e("DRARIZOHelper", "[CMP] getPreparedAgreementSigningV2 sign error:" + e.getReadableUniqueCode());
                }
            }
        });
    }

    /**
     * Outside "EU", code 0 is reported at once. mStrRegion becomes "EU" only after
     * checkAgreementsPendingSigningState has set agreementSigningV2, so that object is present on
     * the EU path.
     */
    public static void restoreAssignedAgreements() {
        if (!"EU".equals(mStrRegion)) {
            InvokeHelper.onSetIsShowAgreementDialogEU(0, null, null,
                    "", "", "", "",
                    "", "", "");
            return;
        }

        agreementSigningV2.restoreAssignedAgreements(new GPCRestoreAssignedAgreementsListener() {
            @Override
            public void onSuccess(GPCAgreementSigningInSetting status,
                                  List<String> positiveIds, List<String> negativeIds) {
                // The result is processed on the UI thread, where inSetting and signingFile are
                // replaced.
                DRARIZOHelper.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inSetting = status;
                        if (inSetting != null) {
                            signingFile = inSetting.getAgreementSigningFile();
                            // A setting without a file returns without any InvokeHelper call, so
                            // the game receives no code in this case.
                            if (signingFile == null) {
                                return;
                            }

                            StringBuilder strPCO = new StringBuilder("");
                            List<IGGAgreement> agreements = signingFile.getAgreements();
                            int agreementSize = agreements.size();
                            int j = 0;
                            for (IGGAgreement agreement : signingFile.getAgreements()) {
                                strPCO.append(agreement.getLocalizedName()).append("+").append(agreement.getUrl());
                                j++;
                                if (j < agreementSize) {
                                    strPCO.append(";");
                                }
                            }

                            StringBuilder strOLU = new StringBuilder("");
                            List<GPCAgreementSigningOption> agreementOptions = inSetting.getAgreementOptions();
                            // A null option list is allowed here and leaves strOLU empty.
                            if (agreementOptions != null) {
                                for (int i = 0; i < agreementOptions.size(); i++) {
                                    GPCAgreementSigningOption optionOLU = agreementOptions.get(i);
                                    strOLU.append(optionOLU.getLabel()).append("+");
                                    Map<String, IGGAgreement> optionOLUMap = optionOLU.getVariables();
                                    for (Map.Entry<String, IGGAgreement> optionOLUentry : optionOLUMap.entrySet()) {
                                        strOLU.append(optionOLUentry.getValue().getLocalizedName()).append("+");
                                        strOLU.append(optionOLUentry.getValue().getUrl());
                                    }
                                }
                            }

                            // Type 2 reports code 1 with full dialog data, other types report code
                            // 0 with only the entry-button text, and a null setting reports code
                            // 2.
                            if (inSetting.getType() == 2) {
                                //设置弹窗的数据缓存 ，
                                InvokeHelper.onSetIsShowAgreementDialogEU(1, positiveIds, negativeIds,
                                        signingFile.getLocalizedActionAcceptionAll(),
                                        signingFile.getLocalizedAction(),
                                        strOLU.toString(), strPCO.toString(),
                                        signingFile.getLocalizedTitle(),
                                        signingFile.getLocalizedCaption(),
                                        inSetting.getLocalizedForEntryBtn());
                            } else {
                                //设置弹窗的数据缓存 ，
                                InvokeHelper.onSetIsShowAgreementDialogEU(0, null, null,
                                        "", "", "", "",
                                        "", "", inSetting.getLocalizedForEntryBtn());
                            }
                        } else {
                            //设置弹窗的数据缓存 ，
                            InvokeHelper.onSetIsShowAgreementDialogEU(2, null, null,
                                    "", "",
                                    "", "",
                                    "", "", "");
                        }
                    }
                });

            }

            @Override
            public void onFailure(IGGException e) {
                //设置弹窗的数据缓存 ，
                InvokeHelper.onSetIsShowAgreementDialogEU(2, null, null,
                        "", "",
                        "", "",
                        "", "", "");
            }
        });
    }

    /**
     * Parses the ids the same way as agreementDialogSignClick and logs them. It then returns
     * silently if the agreement check has never run.
     */
    public static void agreementDialogUpdateUserConsent(String positives, String negatives) {
        //游戏内置弹窗，通过用户选择提交
        String[] StrAgreeArray = positives.split(",");
        List<String> agrees = new ArrayList<String>();
        for (int i = 0; i < StrAgreeArray.length; i++) {
            if (StrAgreeArray[i] != null && StrAgreeArray[i].length() > 0)
                agrees.add(StrAgreeArray[i]);
        }
        String[] StrDisAgreeArray = negatives.split(",");
        List<String> disagrees = new ArrayList<String>();
        for (int i = 0; i < StrDisAgreeArray.length; i++) {
            if (StrDisAgreeArray[i] != null && StrDisAgreeArray[i].length() > 0)
                disagrees.add(StrDisAgreeArray[i]);
        }

        LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 协议管理, 游戏需要根据用户选择重新初始化第三方SDK");
        LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 协议管理，用户提交的同意项：" + agrees);
        LogUtils.i("DRARIZOHelper", "[CMP-DEMO] 协议管理，用户提交的未同意项:" + disagrees);

        if (agreementSigningV2 == null) {
            return;
        }
        agreementSigningV2.updateUserConsent(agrees, disagrees, new IGGSigningListener() {
            @Override
            public void onSigned(IGGException e) {
                // On success, consent is re-applied before the game is notified. On failure, a
                // fixed client message id is shown together with the error code.
                if (e.isNone()) {
                    //initial the third sdk；
                    initEUCMPSDK(agrees, disagrees);
                    InvokeHelper.onAgreementDialogUpdateUserConsentCallBack(agrees, disagrees);
                } else {
                    //弹出协议变更失败提示
                    InvokeHelper.showClientMsgCallback(34283, e.getCode());
                }
            }
        });
    }

    /**
     * Only the presence of "GOOGLE_ANALYTICS_SDK" in the positive list matters, and the negative
     * list is not read. The AFEventManager consent and the Firebase consent are switched together.
     */
    public static void initEUCMPSDK(List<String> positiveList, List<String> negativeList) {
        if (positiveList.contains("GOOGLE_ANALYTICS_SDK")) {
            //initial the GoogleAnalytics
            AFEventManager.StartWithGDPRUserWithConsent(true);
            SDKManager.getInstance().setOpenConsentTypeFirebaseAnalytics();
        } else {
            AFEventManager.StartWithGDPRUserWithConsent(false);
            SDKManager.getInstance().setCloseConsentTypeFirebaseAnalytics();
        }
    }

    /**
     * Full-consent path used for non-EU players, a failed pending-signing check, and a click in
     * the non-EU dialog.
     */
    private static void initCMPSDK() {
        //开启活跃事件
        AFEventManager.startSDKWithNonGDPR();
        //允许协议使用
        SDKManager.getInstance().setOpenConsentTypeFirebaseAnalytics();
    }

    /**
     * Returns "" until the region lookup completes.
     */
    public static String getClientRegin() {
        return mStrRegion;
    }

    /**
     * Null until checkAgreementsPendingSigningState has run.
     */
    public static GPCAgreementSigningV2 getAgreementSigningV2() {
        return agreementSigningV2;
    }
}

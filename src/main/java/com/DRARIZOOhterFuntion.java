/*
 * Connects the game, which receives results through InvokeHelper callbacks, to several SDK
 * services: text translation, in-game reporting, the post-notification permission, guardian
 * verification, pending-agreement checks and COPPA status. All state is static, and init must run
 * first because it stores the Activity and creates the translator, reporter, agreement-signing
 * object and permission controller that the other methods use. The two check flags are read only
 * inside init, so their setters must be called before it. Guardian verification caches the
 * childhood object from the last successful request, so onShowGuardianVerification can show its
 * panel. The permission flow keeps the SDK's UI listener so that a later
 * setRequestPostNotificationsPermissionState call can answer the dialog the game drew.
 */
package com;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.gpc.sdk.agreementsigning.GPCAgreementSigning;
import com.gpc.sdk.agreementsigning.GPCAgreementSigningImpl;
import com.gpc.sdk.agreementsigning.auth.GPCGuardianVerificationPanelListener;
import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification;
import com.gpc.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.gpc.sdk.agreementsigning.bean.GPCGuardianVerificationChildhood;
import com.gpc.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.gpc.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.gpc.sdk.agreementsigning.listener.GPCGuardianVerificationRequestListener;
import com.gpc.sdk.ingamereporting.GPCInGameReporting;
import com.gpc.sdk.ingamereporting.GPCInGameReportingCompatProxy;
import com.gpc.sdk.ingamereporting.bean.GPCRuleViolation;
import com.gpc.sdk.ingamereporting.listener.GPCInGameReportingListener;
import com.gpc.sdk.permision.PermissionsController;
import com.gpc.sdk.permision.listener.OnPermissionCustomUIOperationListener;
import com.gpc.sdk.permision.listener.OnRequestPermissionResultListener;
import com.gpc.sdk.permision.listener.OnShowPermissionCustomNotificationUI;
import com.gpc.sdk.translate.GPCTranslation;
import com.gpc.sdk.translate.GPCTranslationSet;
import com.gpc.sdk.translate.GPCTranslationSource;
import com.gpc.sdk.translate.GPCTranslator;
import com.gpc.sdk.translate.GPCTranslatorListener;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.agreementsigning.IGGStatusRequestListener;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;

import java.util.List;

public class DRARIZOOhterFuntion {

    /**
     * Log calls use this tag either alone or prefixed with GlobeSetting.TAG.
     */
    private static String mTag = DRARIZOOhterFuntion.class.getSimpleName();
    /**
     * Set by init and null before it; used for UI-thread posting, showing the verification panel
     * and the permission calls.
     */
    private static Activity mActivity;
    private static GPCTranslator mTranslator;
    private static GPCInGameReporting mGPCInGameReporting;

    /**
     * Holds the childhood from the last successful verification response. It is null before any
     * response and after a failed one, which makes onShowGuardianVerification request again
     * instead of showing a panel.
     */
    private static GPCGuardianVerificationChildhood mGuardianVerificationChildhood;
    private static GPCAgreementSigning mAgreementSigning;
    /**
     * Read once in init and compared with "EU" both in init and in the guardian response listener.
     */
    private static String mStrRegion = "";
    /**
     * Obtained from DRARIZOHelper in init; every permission method below goes through it.
     */
    private static PermissionsController controller;
    /**
     * Each show callback overwrites it with the latest listener, and
     * setRequestPostNotificationsPermissionState answers through it.
     */
    private static OnPermissionCustomUIOperationListener onPermissionListener;//权限请求弹窗对象

    private static boolean m_pIsCheckAsapState = false;//是否启用未成年自动拒绝协议
    private static boolean m_pIsCheckEUProtocolState = false;//是否启用欧盟协议


    /**
     * The reporter gets a new instance of this before each report. Each getter falls back to an
     * empty string when the configuration manager or the session is null.
     */
    public static class onNewInGameReportingCompatProxy implements GPCInGameReportingCompatProxy {
        public onNewInGameReportingCompatProxy() {
        }

        @Override
        public String getGameId() {
            String gameId = "";
            if (DRARIZOHelper.getIGGConfigurationManager() != null) {
                gameId = DRARIZOHelper.getIGGConfigurationManager().getGameId();
            }
            return gameId;
        }

        @Override
        public String getUserId() {
            String userId = "";
            if (DRARIZOHelper.getSession() != null)
            {
                userId = DRARIZOHelper.getSession().getIGGId();
            }
            return userId;
        }
    }

    /**
     * Receives the guardian verification state, replaces the cached childhood, and turns the
     * response into three flags for the game callback.
     */
    private static class onNewGuardianVerificationRequestListener implements GPCGuardianVerificationRequestListener {

        public onNewGuardianVerificationRequestListener() {
        }

        @Override
        public void onResponse(IGGException gpcException, GPCAgreementSigningGuardianVerification gpcAgreementSigningGuardianVerification) {
            boolean requestStatusSuccess = true;
            boolean isAdult = false;
            // Depends only on the region, not on the response. For example, with region "EU" it is
            // true even when the request fails.
            boolean isNeedGuardianVerification = "EU".equals(mStrRegion);
            // On failure the stored childhood is cleared, so the next onShowGuardianVerification
            // requests again instead of showing a panel. The callback then reports the request as
            // failed.
            if (gpcException.isOccurred()) {
                requestStatusSuccess = false;
                mGuardianVerificationChildhood = null;
            } else {
                mGuardianVerificationChildhood = gpcAgreementSigningGuardianVerification.getChildhood();
                // A status of 1 is the only value treated as adult; any other status leaves
                // isAdult false.
                if (mGuardianVerificationChildhood.getStatus() == 1) {
                    isAdult = true;
                }
            }
            InvokeHelper.onGuardianVerificationResultCallBack(requestStatusSuccess, isAdult, isNeedGuardianVerification);
        }
    }

    /**
     * Stores the Activity, builds the shared SDK objects and reads the region, then runs whichever
     * checks were enabled earlier through the setters.
     */
    public static void init(Activity a) {
        mActivity = a;
        mTranslator = new GPCTranslator();
        mGPCInGameReporting = new GPCInGameReporting();
        //未成年自动拒绝协议codeKey
        mAgreementSigning = new GPCAgreementSigningImpl("asap");
        //初始化权限
        controller = DRARIZOHelper.getPermissionsController();
        // Must be read before the two checks below, because both branch on it.
        mStrRegion = DRARIZOHelper.getClientRegin();

        //请求未成年状态
        if (m_pIsCheckAsapState) {
            // For "EU" no request is made. The callback gets success true, adult false and
            // need-verification true, and the cached childhood stays null.
            if ("EU".equals(mStrRegion)) {
                InvokeHelper.onGuardianVerificationResultCallBack(true, false, true);
            } else {
                requestStatusAsap();
            }
        }

        //欧盟协议
        if (m_pIsCheckEUProtocolState) {
            // For "EU" the agreement query is skipped and the callback is reported directly as
            // (true, false).
            if ("EU".equals(mStrRegion)) {
                InvokeHelper.onEUProtocolResultCallBack(true, false);
            } else {
                requestEUProtocol();
            }
        }
    }

    /**
     * Desc: 设置是否检查欧盟弹窗状态
     */
    public static void setCheckEUProtocolState(boolean pIsCheckEUProtocolState) {
        m_pIsCheckEUProtocolState = pIsCheckEUProtocolState;
    }

    /**
     * Desc: 请求欧盟协议
     */
    private static void requestEUProtocol() {
        // The first flag passed to the game is always true. The second is true only when the
        // returned status contains at least one agreement, and a failure is reported the same way
        // as having no agreement.
        GPCCheckAgreementsPendingSigningListener m_pListenerQueryState = new GPCCheckAgreementsPendingSigningListener() {
            @Override
            public void onFailure(IGGException err) {
                InvokeHelper.onEUProtocolResultCallBack(true, false);
            }

            @Override
            public void onSuccess(IGGAgreementSigningStatus info, List<String> ids, List<String> idsV2) {
                // Each level may be missing. For example, a status whose file has an empty
                // agreement list still yields (true, false).
                if (info == null ||
                        info.getAgreementSigningFile() == null ||
                        info.getAgreementSigningFile().getAgreements() == null ||
                        info.getAgreementSigningFile().getAgreements().size() == 0) {
                    InvokeHelper.onEUProtocolResultCallBack(true, false);
                    return;
                }
                InvokeHelper.onEUProtocolResultCallBack(true, true);
            }
        };

        // When DRARIZOHelper returns no V2 agreement-signing object, no query is made and no
        // callback fires.
        if (DRARIZOHelper.getAgreementSigningV2() != null) {
            DRARIZOHelper.getAgreementSigningV2().checkAgreementsPendingSigning(m_pListenerQueryState);
        }
    }

    /**
     * Desc: 是否检查未成年拒绝协议状态
     */
    public static void setCheckAsapState(boolean state) {
        m_pIsCheckAsapState = state;
    }

    /**
     * desc:请求Asp状态
     */
    private static void requestStatusAsap() {
        // Each call registers a fresh listener, and its response replaces the cached childhood.
        mAgreementSigning.requestGuardianVerificationState(new onNewGuardianVerificationRequestListener());
    }

    /**
     * desc:展示未成年拒绝协议提示
     */
    public static void onShowGuardianVerification() {
        // Keeps the object seen at call time, so the runnable shows that childhood even if a later
        // response changes the field first.
        final GPCGuardianVerificationChildhood childhood = mGuardianVerificationChildhood;
        if (childhood != null) {
            // runOnUiThread runs the task at once when already on the UI thread and otherwise
            // posts it there.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    childhood.showGuardianVerificationPanel(mActivity, new onNewGuardianVerificationPanelListener());
                }
            });
        } else {
            requestStatusAsap();
        }
    }

    /**
     * Showing the panel is only logged. Closing it requests the state again, so the game callback
     * fires once more and the cache is refreshed.
     */
    private static class onNewGuardianVerificationPanelListener implements GPCGuardianVerificationPanelListener {

        @Override
        public void onShow() {
            Log.d(GlobeSetting.TAG + mTag, "onShowGuardianVerification");
        }

        @Override
        public void onClosed() {
            requestStatusAsap();
        }
    }

    /**
     * Reports the agreement callback with the first flag true and the second telling whether a
     * status object came back; the error argument is not inspected.
     */
    public static class onNewStatusRequestListener implements IGGStatusRequestListener {

        @Override
        public void onResponse(IGGException err, IGGAgreementSigningStatus info) {
            InvokeHelper.onEUProtocolResultCallBack(true, info != null);
        }
    }

    /**
     * desc:翻译
     */
    public static void translateMessage(final String translateID, String text, String strlangugageCode) {
        // Both languages are set on the one shared translator just before each request.
        mTranslator.setSourceLanguage("auto");
        mTranslator.setTargetLanguage(strlangugageCode);
        GPCTranslationSource source = new GPCTranslationSource(text);
        mTranslator.translateText(source, new GPCTranslatorListener() {
            @Override
            public void onTranslated(GPCTranslationSet set) {
                // Only NORMAL results reach the game. Other result types, and onFailed, which only
                // logs, give the caller no result for that translateID.
                if (set.getType() == DRARIZOConstant.IGGTranslationType.NORMAL) {//是否是正常的翻译结果，否则为错误
                    // Only the first translation is read, matching the single source passed in.
                    GPCTranslation translation = set.getByIndex(0);
                    Log.d(mTag, translation.getText());
                    // The id round-trips as a number: "42" is parsed to 42, and a non-numeric id
                    // throws NumberFormatException inside this callback.
                    InvokeHelper.onTranslateResult(Long.parseLong(translateID), translation.getText());
                }
            }

            @Override
            public void onFailed(IGGException err, List<GPCTranslationSource> errorSources) {
                Log.d(mTag, "ErrorCode:" + err.getBaseErrorCode() + "===ErrorMessage:" + err.getMessage());
            }
        });
    }

    /**
     * desc:举报
     */
    public static void onReportingInGame(String content, String userId, String nickName, String type, String remark) {
        // The proxy is set again before every report, so the reporter reads the current game id
        // and session user id.
        mGPCInGameReporting.setCompatProxy(new onNewInGameReportingCompatProxy());
        final GPCRuleViolation ruleViolation = new GPCRuleViolation();
        ruleViolation.setContent(content);
        ruleViolation.setUserId(userId);
        ruleViolation.setNickname(nickName);
        ruleViolation.setType(type);
        ruleViolation.setRemark(remark);
        // The report itself is started on the UI thread; the filled-in violation is captured as a
        // final local.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGPCInGameReporting.report(ruleViolation, new GPCInGameReportingListener() {
                    @Override
                    public void onFinish(IGGException error) {
                        // Result codes are 0 for success, 1 when the base error code is "9", and 2
                        // for any other error; the message argument is always empty.
                        if (error.isNone()) {
                            InvokeHelper.onReportResultCallBack(0, "", true);
                        } else {
                            if (TextUtils.equals(error.getBaseErrorCode(), "9")) {
                                InvokeHelper.onReportResultCallBack(1, "", false);
                            } else {
                                InvokeHelper.onReportResultCallBack(2, "", false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * desc:请求推送通知权限
     */
    public static void onRequestPostNotificationsPermission() {
        // Permission outcomes are only logged here. The game learns of the dialogs through the
        // second listener and answers them later.
        controller.requestPostNotificationsPermission(mActivity, new OnRequestPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                Log.d(mTag, "========onPermissionGranted");
            }

            @Override
            public void onPermissionDenied() {
                Log.d(mTag, "========onPermissionDenied");
            }

            @Override
            public void onPermissionDeniedAndNoAsked() {
                Log.d(mTag, "========onPermissionDeniedAndNoAsked");
            }

            @Override
            public void onGotoPermissionSettingPage() {
                Log.d(mTag, "========onGotoPermissionSettingPage");
            }
        }, new OnShowPermissionCustomNotificationUI() {
            @Override
            public void showRequestNotificationUI(OnPermissionCustomUIOperationListener pListener) {
                // Stores the SDK listener so the game's choice can be fed back, then hands the
                // game the title, request text and cancel/grant button labels from the controller.
                onPermissionListener = pListener;
                InvokeHelper.onShowRequestPermissionDialogCallBack(
                        controller.getPostNotificationsPermissionText().getTitle(),
                        controller.getPostNotificationsPermissionText().getRequestPermissionText(),
                        controller.getPostNotificationsPermissionText().getCancelBtn(),
                        controller.getPostNotificationsPermissionText().getGrantBtn());
            }

            @Override
            public void showNoAskedNotificationUI(OnPermissionCustomUIOperationListener pListener) {
                // Same as the request case, but sends the setting-page text with the known/setting
                // button labels.
                onPermissionListener = pListener;
                InvokeHelper.onShowRequestPermissionDialogCallBack(
                        controller.getPostNotificationsPermissionText().getTitle(),
                        controller.getPostNotificationsPermissionText().getToSettingPageText(),
                        controller.getPostNotificationsPermissionText().getKnownBtn(),
                        controller.getPostNotificationsPermissionText().getSettingBtn());
            }
        });
    }

    /**
     * desc:请求推送通知权限结果回调
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Fed from the activity's permission result (CastleClash) so the controller can finish its
        // request; results that arrive before init have no controller to finish.
        if (controller != null)
            controller.onRequestPermissionResult(mActivity, requestCode, permissions, grantResults);
    }

    /**
     * desc:设置是否申请推送权限
     */
    public static void setRequestPostNotificationsPermissionState(boolean pState) {
        // Answers only the dialog one of the show callbacks asked for; without one there is nothing to answer.
        if (onPermissionListener == null) {
            return;
        }
        // true maps to the positive click and false to the negative one. The listener is not
        // cleared, so a repeated call answers the same dialog listener again.
        if (pState) {
            onPermissionListener.onPositiveClick();
        } else {
            onPermissionListener.onNegativeClick();
        }
    }

    /**
     * desc:查询是否有权限
     */
    public static boolean hasPostNotificationsPermission() {
        // Asks the controller using the Activity stored by init.
        return controller.hasPostNotificationsPermission(mActivity);
    }

    /**
     * desc:打开COPPA
     */
    public static void checkCOPPAStatus() {
        // As in requestEUProtocol, nothing happens when no V2 agreement-signing object is
        // available.
        if (DRARIZOHelper.getAgreementSigningV2() != null) {
            DRARIZOHelper.getAgreementSigningV2().checkCOPPAStatus(new GPCCheckCOPPAStatusListener() {
                @Override
                public void onSuccess(GPCCOPPAStatus status) {
                    // The browser opens only when popUp equals 1, using the URL that carries the
                    // SSO token. Any other value, or a failure, leaves the game without a
                    // callback.
                    if (1 == status.getPopUp()) {
                        InvokeHelper.openBrowserSkip(status.getPopUpUrlWithSSOToken());
                    }
                }

                @Override
                public void onFailure(IGGException err) {

                }
            });
        }
    }

}

/*
 * Runs the IGG passport flows for the game: binding the current account, logging in through a
 * passport, creating a new account from a passport that is not yet bound, and checking whether an
 * IGG_ACCOUNT binding exists. init must run first because every flow uses the stored Activity for
 * toasts, UI-thread work and scene lookups. loginIGGAccount and onIGGPassportCreateId share state:
 * the first stores an unbound login candidate, and the second later uses it to create an account
 * and log in. Results go back to the game through InvokeHelper callbacks, and bind states are sent
 * one second later on the main looper.
 */
package com;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gpc.sdk.GPCConfigurationManager;
import com.gpc.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.gpc.sdk.accountmanagementguideline.loginscene.GPCPassportLoginContext;
import com.gpc.sdk.accountmanagementguideline.loginscene.GPCPassportLoginResult;
import com.gpc.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.gpc.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagerGuidelineDefaultCompatProxy;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.castleclash.R;

import java.util.ArrayList;
import java.util.List;

public class IGGPermit {
    /**
     * Set by init and read by every flow, so any call before init fails on a null Activity.
     */
    private static Activity mActivity;
    /**
     * Holds the last unbound passport candidate from loginIGGAccount; null means
     * onIGGPassportCreateId has nothing to act on.
     */
    private static GPCPassportLoginResult mPassportLoginResult;


    public static void init(Activity activity) {
        mActivity = activity;
        // The returned guideline is not kept here. Later calls fetch it again through
        // DRARIZOHelper.
        DRARIZOHelper.getGuideline();
    }

    public static void bindIGGAccount(final String IGGID,final String AccessKey) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Binding stops without a callback or toast while DRARIZOHelper reports it is
                    // not initialised.
                    if (!DRARIZOHelper.getDRARIZOInitState()) {
                        return;
                    }
                    // The session is built from the given ID and key before binding, and the
                    // guideline's proxy holds it: the binding scene binds to the proxy's session.
                    DRARIZOHelper.getGuideline().setCompatProxy(new onAccountManagerGuidelineCompatProxyListener(IGGID, AccessKey));
                    DRARIZOHelper.getGuideline().getAccountBindScene(mActivity).getPassportBindingScene().
                            bind(mActivity, new GPCPassportBindingScene.GPCPassportBindingListener() {
                                @Override
                                public void onComplete(IGGException e, String iggidOrError) {

                                    // Only base error code "12204" (the passport account is bound
                                    // to another account) gets its own toast. Every other error gets
                                    // the generic failure toast, and neither case reports a bind state.
                                    if(e.isOccurred()){
                                        if(e.getBaseErrorCode().equals("12204")){
                                            DRARIZOPaymentUtil.showToast(mActivity.getString(R.string.IGGPassportBindFailedIsAlready));
                                        }else{
                                            DRARIZOPaymentUtil.showToast(mActivity.getString(R.string.IGGPassportBindFailedCode));
                                        }
                                    }else {
                                        DRARIZOPaymentUtil.showToast(mActivity.getString(R.string.IGGPassportBindSuccess));
                                        // A successful bind reports state 2, the same value
                                        // onIGGPassportCheckBind sends when it finds an existing
                                        // binding outside a login check.
                                        onIGGPassporBindResultCallBack(2);
                                    }
                                }
                            });

                } catch (Exception E) {
                    // Exceptions from the scene lookup or the bind call are only printed, and the
                    // game gets no result.
                    E.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the passport scene, using browser behaviour, for a login candidate and compares it with
     * iggid. An error shows a failure toast. An unbound candidate is stored and the game is asked
     * to show its tip. A bound candidate whose user ID equals iggid reports a login with the
     * existing InvokeHelper.m_AccessKey. A bound candidate for any other user logs in through its
     * context and reports that session's ID and key.
     */
    public static void loginIGGAccount(final String iggid) {
        if (!DRARIZOHelper.getDRARIZOInitState()) {
            return;
        }
        try {
            GPCPassportLoginScene passportLoginScene = DRARIZOHelper.getGuideline().getAccountLoginScene(mActivity).getPassportLoginScene();
            // Cleared before each check so that onIGGPassportCreateId cannot act on a candidate
            // from an earlier attempt that has since turned out bound or failed.
            mPassportLoginResult = null;
            passportLoginScene.setBehavior(IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser).checkCandidate(mActivity, new GPCPassportLoginScene.GPCPassportLoginCheckListener() {
                @Override
                public void onComplete(IGGException e, GPCPassportLoginResult gpcPassportLoginResult) {
                    if (e.isOccurred()) {
                        onLoginByIGGPassportFailed(e);
                    } else {
                        if (!gpcPassportLoginResult.isHasBound()) {
                            mPassportLoginResult = gpcPassportLoginResult;
                            // The candidate is kept for onIGGPassportCreateId, which the game is
                            // expected to call once the player accepts the tip.
                            InvokeHelper.onIGGPassportShowTipCallBack();
                        } else {
                            if (gpcPassportLoginResult.getUserId().equals(iggid)) {
                                // The passport already belongs to the logged-in user, so no new
                                // session is made and the current access key is reported again.
                                InvokeHelper.onLoginResultByThirdCallBack(iggid, InvokeHelper.m_AccessKey,1,"");
                            } else {
                                gpcPassportLoginResult.getContext().login(new GPCPassportLoginContext.GPCPassportLoginListener() {
                                    @Override
                                    public void onComplete(IGGException e, IGGSession gpcSession) {
                                        // A null session with no error still counts as a failure
                                        // and shows a toast.
                                        if (e.isOccurred() || gpcSession == null) {
                                            onLoginByIGGPassportFailed(e);
                                            return;
                                        }
                                        InvokeHelper.onLoginResultByThirdCallBack(gpcSession.getIGGId(), gpcSession.getAccesskey(),1,"");
                                        Log.d("IGGPermit", "IGGID:" + gpcSession.getIGGId());
                                    }
                                });
                            }
                        }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The literal is compared first, so a null code falls through to the generic login-failure
     * toast instead of throwing.
     */
    private static void onLoginByIGGPassportFailed(IGGException exception) {

        if("114103".equals(exception.getCode())){
            DRARIZOPaymentUtil.showToast(mActivity.getString(R.string.IGGPassportLoginUserCer));
        }else{
            DRARIZOPaymentUtil.showToast(mActivity.getString(R.string.IGGPassportLoginFaile));
        }
    }

    /**
     * Does nothing unless loginIGGAccount stored an unbound candidate. On success it reports the
     * new ID and key, logs the ID, and sends trackingFBEvent 13 tagged with that ID.
     */
    public static void onIGGPassportCreateId() {
        if (mPassportLoginResult != null) {
            mPassportLoginResult.getContext().createAndLogin(new GPCPassportLoginContext.GPCPassportCreateAndLoginListener() {
                @Override
                public void onComplete(IGGException e, IGGSession gpcSession) {
                    // An error, a missing session or an empty user ID shows the failure toast, and
                    // nothing is reported or tracked.
                    if(e.isOccurred() || gpcSession == null || gpcSession.getIGGId() == null || gpcSession.getIGGId().isEmpty()){
                        onLoginByIGGPassportFailed(e);
                        return;
                    }
                    InvokeHelper.onLoginResultByThirdCallBack(gpcSession.getIGGId(), gpcSession.getAccesskey(),1,"");
                    Log.d("IGGPermit", "IGGID:" + gpcSession.getIGGId());
                    InvokeHelper.trackingFBEvent(13,0.0F,"IggId:" + gpcSession.getIGGId());
                }

            });
        }
    }

    // Reports 0 when no IGG account is bound, otherwise 1 for a login check and 2 for any other check
    public static void onIGGPassportCheckBind(String iggId ,String accesskey, boolean bLogin) {

        // The check is skipped when the modules or DRARIZO are not initialised, or when a
        // configuration exists with an empty game ID. A null configuration does not block it.
        if(ModulesManager.isInited() && DRARIZOHelper.getDRARIZOInitState()){
            if ((GPCConfigurationManager.sharedInstance().configuration() != null) &&
                    GPCConfigurationManager.sharedInstance().configuration().getGameId().isEmpty()) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fresh proxy is installed before loadUser so that the profile is loaded
                        // for the given ID and key, not for a session from an earlier call.
                        DRARIZOHelper.getGuideline().setCompatProxy(new onAccountManagerGuidelineCompatProxyListener(iggId,accesskey));
                        DRARIZOHelper.getGuideline().loadUser(new IGGAccountManagementGuideline.IGGAccountManagementGuidelineListener() {
                            @Override
                            public void onComplete(IGGException e, IGGUserProfile gpcUserProfile) {
                                // A failed load also ends up reporting 0. The loop stops at the
                                // first IGG_ACCOUNT binding, so exactly one callback is sent.
                                boolean bBind = false;
                                if (!e.isOccurred()) {
                                    for (IGGUserBindingProfile profile : gpcUserProfile.getBindingProfiles()) {
                                        if (profile.getType().equals(DRARIZOConstant.IGGLoginType.IGG_ACCOUNT.name())) {
                                            onIGGPassporBindResultCallBack((bLogin == true) ? 1 : 2);
                                            bBind = true;
                                            break;
                                        }
                                    }
                                }

                                if (!bBind) {
                                    onIGGPassporBindResultCallBack(0);
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }



    }

    /**
     * Each call builds its own Handler and posts the game callback to the main thread 1000 ms
     * later. An exception thrown by the callback is printed and not passed on.
     */
    private static void onIGGPassporBindResultCallBack(final int state) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    InvokeHelper.onIGGPassporBindResultCallBack(state);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        },1000);
    }

    /**
     * Compat proxy that supplies one session, created once in the constructor, and declares
     * IGG_ACCOUNT as the only supported login type.
     */
    public static class onAccountManagerGuidelineCompatProxyListener extends IGGAccountManagerGuidelineDefaultCompatProxy {
        private IGGSession mIGGSession = null;
        public onAccountManagerGuidelineCompatProxyListener(String iggid, String accessKey){
            // The session is built once, so a new proxy is needed whenever the ID or key changes,
            // which bindIGGAccount and onIGGPassportCheckBind both do on every call.
            mIGGSession = DRARIZOHelper.createSession(iggid,accessKey);
        }

        @Override
        public IGGSession getIGGSession() {
            return mIGGSession;
        }

        @Override
        public List<String> getSupportedLoginTypes() {
            // A new list is returned on each call, so callers cannot change what later calls get.
            List<String> loginTypes = new ArrayList<String>();
            loginTypes.add(DRARIZOConstant.IGGLoginType.IGG_ACCOUNT.name());
            return loginTypes;
        }
    }

}

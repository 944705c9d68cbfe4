/*
 * Builds the signed-in user's profile in a chain of asynchronous steps. loadUser verifies the
 * access token, loadBindingProfiles fetches the bound accounts, and loadRealNameState adds the
 * real-name state in mainland China. Each step reports failure to the caller's listener and stops
 * there. The session and supported login types come from a replaceable compat proxy, and the
 * profile being built is kept in a shared field that getUserProfile returns. The singleton also
 * passes session-expiry events from IGGLogin on to its delegate, and it hands out login, bind and
 * password-reset scene objects that it creates once.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.IGGRealNameVerificationService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理引导：加载用户资料，并提供登录、绑定、重置密码等场景。
 */
public class IGGAccountManagementGuideline {

    public static final String TAG = IGGAccountManagementGuideline.class.getSimpleName();

    public interface IGGAccountManagementGuidelineListener{
        void onComplete(IGGException error,IGGUserProfile userProfile);
    }

	/**
	 * Created lazily by sharedInstance and kept afterwards.
	 */
	private static IGGAccountManagementGuideline instance = null;

    private IGGAccountManagementGuidelineDelegate delegate;

	/**
	 * A fresh profile replaces this one after each successful token check and is then filled in
	 * step by step, so getUserProfile can return a partly filled profile while a load is running.
	 */
	private IGGUserProfile userProfile;

    /**
     * Starts as the default proxy. setCompatProxy ignores null, so every load step can read the
     * session and login types from it.
     */
    private IGGAccountManagerGuidelineDefaultCompatProxy compatProxy = new IGGAccountManagerGuidelineDefaultCompatProxy();

    private IGGAccountLoginScene loginScene;

    private IGGAccountBindScene bindScene;

    private IGGEmailPasswordResetScene passwordResetScene;

	private IGGAccountManagementGuideline() {
	    
    }
	
	public static IGGAccountManagementGuideline sharedInstance(){
		if(instance == null){
			instance = new IGGAccountManagementGuideline();
		}
		return instance;
	}

    /**
     * Also replaces the login delegate on IGGLogin, so a session expiry reported there is passed
     * through notifySessionExpired to this delegate.
     */
    public synchronized void setAccountManagementGuidelineDelegate(IGGAccountManagementGuidelineDelegate delegate){
	    this.delegate = delegate;
	    IGGLogin.sharedInstance().setLoginDelegate(new IGGLoginDelegate() {

            @Override
            public void onSessionExpired(IGGSession session) {

                notifySessionExpired(session);
            }
        });
    }

    /**
     * Does nothing until a delegate has been set.
     */
    public synchronized void notifySessionExpired(IGGSession session){
        if (delegate != null){
            this.delegate.onSessionExpired(session);
        }
    }

    /**
     * 如果没有调用该方法或者给定的代理类实例为空，默认代理类将自动设置。
	 * 实现{@code IGGAccountManagerGuidelineDefaultCompatProxy}类添加了更多的自定义游戏的代理
	 * @param proxy {@code IGGAccountManagerGuidelineDefaultCompatProxy}类的代理对象。
     */
    public void setCompatProxy(IGGAccountManagerGuidelineDefaultCompatProxy proxy){
        if (proxy != null){
            this.compatProxy = proxy;
        }
    }

    /**
     * 返回{@code IGGAccountManagerGuidelineDefaultCompatProxy}类的对象。
     * 默认情况下是默认代理类，如果未配置自定义代理类，理论上永远不会为空。
     * @return {@code IGGAccountManagerGuidelineDefaultCompatProxy}类的对象。默认情况下是默认的代理类，如果未配置自定义代理类，理论上永远不会为空。
     * */
    public IGGAccountManagerGuidelineDefaultCompatProxy getProxy() {

        return this.compatProxy;
    }

    public void loadUser(final IGGAccountManagementGuidelineListener listener) {

        IGGSession session = this.compatProxy.getIGGSession();
        session.requestVerifyAccessToken(new IGGSession.IGGVerifyAccessTokenListener() {

            @Override
            public void onComplete(IGGException error, boolean isValid, String info) {

                // A token reported invalid without an error also stops here. The listener then
                // gets that error object, not marked as occurred, and a null profile.
                if(error.isOccurred() || !isValid) {

                    listener.onComplete(error, null);
                    return;
                }

                userProfile = new IGGUserProfile();
                try{
                    JSONObject json = new JSONObject(info);
                    String iggId = json.getString("iggid");
                    userProfile.setIGGID(iggId);
                    // The type string is mapped to its IGGLoginType constant and stored under the
                    // enum name.
                    userProfile.setLoginType(DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(json.getString("type")).name());
                    loadBindingProfiles(iggId, listener);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // If info is not JSON or lacks iggid or type, the load ends with 111905
                    // wrapping 5001.
                    listener.onComplete(IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001")), null);
                }
            }
        });
    }

    private void loadBindingProfiles(final String iggId, final IGGAccountManagementGuidelineListener listener) {

        // Only the login types the proxy supports are asked about, sent as a single
        // comma-separated string.
        String ids = joinLoginTypes(this.compatProxy.getSupportedLoginTypes());
        IGGSession session = this.compatProxy.getIGGSession();
        session.requestBindingProfile(ids, new IGGSession.CheckBoundResultListener() {
            @Override
            public void onComplete(IGGException error, List<String> boundProfiles) {

                if (error.isOccurred()){
                    listener.onComplete(error, null);
                    return;
                }

                List<IGGUserBindingProfile> bindingProfiles = new ArrayList<IGGUserBindingProfile>();
                // A null list is treated as empty. The profile gets an empty binding list and the
                // load goes on as if nothing were bound.
                if(0 == (boundProfiles == null ? 0 : boundProfiles.size())) {
                    userProfile.setBindingProfiles(bindingProfiles);
                    // Only in mainland China is the real-name state fetched before completing.
                    // Elsewhere the profile is returned without it.
                    if (DRARIZO.sharedInstance().isChinaMainland()){
                        loadRealNameState(iggId, listener);
                    } else {
                        listener.onComplete(error, userProfile);
                    }

                } else {

                    try {
                        for (int i = 0; i < boundProfiles.size(); i++) {
                            String profileJson = boundProfiles.get(i);
                            JSONObject json = new JSONObject(profileJson);
                            IGGUserBindingProfile bindProfile = new IGGUserBindingProfile();
                            bindProfile.setType(DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(json.getString("type")).name());
                            bindProfile.setHasBound(true);
                            bindProfile.setKey(json.getString("key"));

                            // getString requires the label key. An empty label leaves the display
                            // name unset.
                            String label = json.getString("label");
                            if (!TextUtils.isEmpty(label)){
                                bindProfile.setDisplayName(label);
                            }
                            bindingProfiles.add(bindProfile);
                        }
                        userProfile.setBindingProfiles(bindingProfiles);
                        if (DRARIZO.sharedInstance().isChinaMainland()){
                            loadRealNameState(iggId, listener);
                        } else {
                            listener.onComplete(error, userProfile);
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                        // A single malformed entry fails the whole load with 111505 wrapping 5001.
                        // userProfile keeps the IGG ID and login type already set, but the
                        // listener gets null.
                        IGGException internalError = IGGException.exception("111505", "10")
                                .underlyingException(IGGException.exception("5001"));
                        listener.onComplete(internalError, null);
                    }
                }
            }
        });
    }

    private void loadRealNameState(final String iggId, final IGGAccountManagementGuidelineListener listener) {
        IGGRealNameVerificationService realNameVerificationService = new IGGRealNameVerificationService();
        // The state is asked for with the access key of the proxy's session and the SDK's game id.
        realNameVerificationService.requestState(this.compatProxy.getIGGSession().getAccesskey(), iggId, DRARIZO.sharedInstance().getGameId(), new IGGVerificationStateListener() {
            @Override
            public void onResult(IGGException error, IGGRealNameVerificationResult result) {
                // On failure the profile is withheld, even though its bindings are already filled
                // in.
                if(error.isOccurred()) {

                    listener.onComplete(error, null);
                } else {
                    IGGRealNameVerificationState verificationState = result.getState();
                    userProfile.setRealNameVerificationState(verificationState);
                    listener.onComplete(error, userProfile);
                }
            }
        });
    }

    /**
     * Maps each type name to its service value and joins the values with commas. Two names give
     * "v1,v2" once the trailing comma is trimmed, and an empty list gives an empty string.
     */
    private String joinLoginTypes(List<String> loginTypes) {
        String values = "";
        for (int i = 0; i < loginTypes.size(); i++) {
            values += DRARIZOConstant.IGGLoginType.getLoginTypeValue(loginTypes.get(i)) + ",";
        }

        if(!values.equals("")) {
            values = values.substring(0, values.length() - 1);
        }

        return values;
    }

	/**
	 * Never returns null. Before any load it creates and keeps an empty profile, which the next
	 * successful token check replaces.
	 */
	public IGGUserProfile getUserProfile(){
        if(userProfile == null) {
            userProfile = new IGGUserProfile();
        }

        return userProfile;
	}

    /**
     * Each scene is built once, with the context of the first call. Later calls ignore their
     * context and return the same object.
     */
    public IGGAccountLoginScene getAccountLoginScene(Context context) {
        
        if (this.loginScene == null) {
            this.loginScene = new IGGAccountLoginScene(context);
        }

        return this.loginScene;
    }

    public IGGAccountBindScene getAccountBindScene(Context context) {
    	if(this.bindScene== null){
    		this.bindScene = new IGGAccountBindScene(context);
    	}
    	return bindScene;
    }

    public IGGEmailPasswordResetScene getEmailPasswordResetScene(Context context) {
    	if (passwordResetScene == null) {
			passwordResetScene = new IGGEmailPasswordResetScene(context);
		}
    	return passwordResetScene;
    }

}

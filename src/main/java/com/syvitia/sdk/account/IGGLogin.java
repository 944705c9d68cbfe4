/*
 * Drives account login against the UMS service. The request-based methods each build a POST or GET
 * request, send it through a new IGGServiceCall and answer later through a listener. A successful
 * login parses the response's data block into an IGGSession, stores it in
 * IGGSession.currentSession and then passes it to the IGGLoginListener. Each failure in those
 * request-based logins reaches the listener with a null session and an IGGException. start ties
 * the pieces together: it requires a delegate, restores and verifies a locally stored session, and
 * otherwise asks the server whether the device is bound before choosing guest login or device
 * account creation. Email and mobile-phone variants are handed to IGGAccountEmailAuthentication
 * and SendCodeCallback.
 */
package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.SendCodeCallback;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account login
 *
 */
public class IGGLogin
{
    private final static String TAG = "IGGLogin";

    /**
     * Single shared instance, created on the first sharedInstance call and not replaced
     * afterwards.
     */
    private static IGGLogin instance;

    /**
     * Receives session-expiry notifications; start refuses to run while this is null, so
     * setLoginDelegate must be called before start.
     */
    private IGGLoginDelegate loginDelegate;

    //预设access key有效期(30天)
    public static int ACCESS_KEY_EXPIRED_IN = 30 * 24 * 60 * 60;

    /**
     * Private so that instances come only from sharedInstance.
     */
    private IGGLogin()
    {
    }


    /**
     * Synchronized on the class, so two threads calling at the same time cannot each create an
     * instance; every later call returns the same object.
     */
    public synchronized static IGGLogin sharedInstance()
    {
        if (instance == null)
        {
            instance = new IGGLogin();
        }

        return instance;

    }

    /**
     * Synchronized with notifySessionExpired on this instance, so the delegate cannot be swapped
     * partway through a notification.
     */
    public synchronized void setLoginDelegate(IGGLoginDelegate loginDelegate)
    {
        this.loginDelegate = loginDelegate;
    }

    /**
     * Forwards an expired session to the delegate, and drops the notification silently if no
     * delegate is set. The verification callback in start calls this on forced or server-side
     * expiry instead of answering the login listener.
     */
    public synchronized void notifySessionExpired(IGGSession expiredOne)
    {
        if (this.loginDelegate != null)
        {
            this.loginDelegate.onSessionExpired(expiredOne);
        }

    }

    /**
     * start SDK may perform the login process
     *
     * attempt restore session fetched from local storage and verify it
     * if no valid session is restored, check the device binding and then login as guest or create an account with the device
     *
     * @param listener
     */
    public void start(final IGGLoginListener listener) throws Exception
    {
        //1.生命周期管理回调接口
        if (this.loginDelegate == null)
        {
            // Checked before any session restore or network request, so a missing delegate fails
            // fast with a plain Exception and the listener is never called.
            throw new Exception("loginDelegate is null");
        }

        //2.恢复本地 session
        Log.i(TAG, "Attempt to restore session from local storage");

        // isValid is called on the result without a null check, so restoreAsCurrent must return an
        // object even when nothing is stored.
        IGGSession session = IGGSession.restoreAsCurrent();

        // A valid restored session skips the device-binding check and goes only through
        // verification.
        if (session.isValid())
        {
            Log.i(TAG, "Session fetched from local storage is valid:");

            session.dumpToLogCat();

            // The callback receives the verification outcome, and its two flags decide whether the
            // delegate or the login listener is told.
            session.verifyIfNeed(new IGGSession.IGGSessionListener()
            {
                @Override
                public void onSessionExpired(IGGException exception, boolean hasForceExpired, boolean hasServerExpired, IGGSession expiredOne)
                {
                    // A forced or server-side expiry goes only to the delegate, so the login
                    // listener gets no callback on this path and the caller must react through
                    // onSessionExpired.
                    if(hasForceExpired || hasServerExpired)
                    {
                        IGGLogin.this.notifySessionExpired(expiredOne);
                    }
                    else
                    {
                        // Any other outcome, including one that carries an exception, goes to the
                        // listener with the session handed back by verification; only this branch
                        // updates the last login time.
                        listener.onLoginFinished(exception, expiredOne);

                        //更新上次登陆时间
                        IGGAppProfile.sharedInstance().updateLastLoginTime();
                    }
                }
            });//end : session.verifyIfNeed(...)


        }
        else
        {
            Log.i(TAG, "Session fetched from local storage is valid. Trying to start as guest with device identifier");

            // Only exceptions thrown while the check request is being set up or sent are caught
            // here; server and network failures arrive later through onComplete.
            try
            {
                // A failed check is reported to the listener with no session. A bound device logs
                // in as guest, and an unbound one creates an account from the device.
                checkDeviceHasBind(new IGGCheckAccountBindStateListener()
                {
                    @Override
                    public void onComplete(IGGException exception, String iggId, boolean isBound, boolean isCreated)
                    {
                        // exception is tested for null first, because calling isOccurred alone
                        // would throw on a null.
                        if (exception != null && exception.isOccurred())
                        {
                            listener.onLoginFinished(exception, null);
                        }
                        else if (isBound == true)
                        {
                            //绑定成功,直接用游客模式登录
                            loginAsGuest(listener);

                        }
                        else
                        {
                            //设备未绑定,使用设备信息创建用户并登录
                            createAndLoginWithDevice(listener);

                        }

                    }

                });

            }
            catch (Exception e)
            {
                e.printStackTrace();

                // A synchronous failure gets a fixed error code rather than a mapped one, and no
                // session.
                listener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110101", "10", 1001), null);

            }
        }

    }

    /**
     * 以游客模式登陆
     *
     * @param listener 原生接口登录回调
     */
    public void loginAsGuest(final IGGLoginListener listener)
    {
        //step2. serviceRequest
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()

            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/guest"))
            .heads(null)
            .parameters(null)
            .method(IGGServiceRequest.RequestMethod.POST)
            .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener()
            {
                // Runs when the guest access-token request completes. The other request-based
                // login methods share this flow and differ only in their code map and error codes.
                @Override
                public void onFinished(IGGException exception, String rawResponse)
                {
                    Log.i(TAG, "(access_token/guest)response received");

                    // Without a listener the response is only logged and discarded; the request
                    // was still sent, and currentSession is left untouched.
                    if (listener == null)
                    {
                        Log.w(TAG, "unset IGGLoginListener!");
                    }
                    else
                    {
                        // A failed service call is converted through GUEST_LOGIN_CODE_MAP with
                        // 110201 passed alongside, and the raw response is not parsed at all.
                        if (exception.isOccurred())
                        {
                            //调用服务发生异常
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201"), null);
                        }
                        else
                        {
                            //服务返回结果错误
                            try
                            {
                                // A completed call still carries its own result code in
                                // error.code, so the body must be parsed before the login counts
                                // as successful. A missing error object or code throws
                                // JSONException.
                                JSONObject new_root = new JSONObject(rawResponse);
                                JSONObject errorObject = new_root.getJSONObject("error");

                                int error_code = errorObject.getInt("code");
                                // Only 0 is success, and on 0 currentSession is set before the
                                // listener runs. Any other value becomes the underlying exception,
                                // so a server code of 40 is reported as 110204 wrapping "40". If
                                // parseSession throws, currentSession keeps its old value and the
                                // JSON error path answers instead.
                                if (error_code == 0)
                                {

                                    //登录成功
                                    //保存游客模块会话信息
                                    IGGSession.currentSession = parseSession(new_root);

                                    //返回结果给游戏层
                                    listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);

                                }
                                else
                                {
                                    //登录失败,返回游戏层
                                    listener.onLoginFinished(IGGException.exception("110204", "20").underlyingException(IGGException.exception(""+error_code)), null);

                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                // Any missing or mistyped field lands here and is reported with
                                // the underlying code 5001, whether it sits in the envelope or in
                                // the data block read by parseSession.
                                listener.onLoginFinished(IGGException.exception("110205", "10").underlyingException(IGGException.exception("5001")), null);

                            }

                        }

                    }

                }

            });

        //step3. services call
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());

        // The request is sent only here; everything above merely configures it, and the listener
        // runs later from onFinished. Each request gets a fresh IGGServiceCall carrying the game
        // id and secret key from DRARIZO.
        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * 以第三方平台登陆
     *
     * @param listener 原生接口登录回调
     */
    public void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile profile, final IGGLoginListener listener)
    {
        //step0. 获取参数
        HashMap<String, String> parameters = new HashMap<String, String>();
        // The platform identifier is sent as type.
        parameters.put("type", profile.getPlatform());
        // platform_token is the profile's toString, a JSON object holding only the token: a token
        // abc is sent as {"token":"abc"}.
        parameters.put("platform_token", profile.toString());

        //step2. serviceRequest
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/platform"))
            .heads(null)
            .parameters(parameters)
            .method(IGGServiceRequest.RequestMethod.POST)
            .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener()
            {
                // Same handling as guest login, using THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP and the
                // 1104xx codes.
                @Override
                public void onFinished(IGGException exception, String rawResponse)
                {
                    Log.i(TAG, "(access_token/platform)response received");

                    if (listener == null)
                    {
                        Log.w(TAG, "unset IGGLoginListener!");
                    }
                    else
                    {
                        if (exception.isOccurred())
                        {
                            //调用服务发生异常
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP, "110401"), null);
                        }
                        else
                        {
                            //服务返回结果错误
                            try
                            {
                                JSONObject new_root = new JSONObject(rawResponse);
                                JSONObject errorObject = new_root.getJSONObject("error");

                                int error_code = errorObject.getInt("code");
                                if (error_code == 0)
                                {
                                    //登录成功
                                    //保存会话信息
                                    IGGSession.currentSession = IGGLogin.this.parseSession(new_root);

                                    //返回结果给游戏层
                                    listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);

                                }
                                else
                                {
                                    //登录失败,返回游戏层
                                    listener.onLoginFinished(IGGException.exception("110404", "20").underlyingException(IGGException.exception(""+error_code)), null);

                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                listener.onLoginFinished(IGGException.exception("110405", "10").underlyingException(IGGException.exception("5001")), null);

                            }

                        }

                    }

                }

            });


        //step3. services call
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());

        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * 以手机登陆
     *
     * @param phoneNumber
     * @param verificationCode
     * @param listener
     */
    private void loginWithMobilePhone(final String phoneNumber, final String verificationCode, final IGGLoginListener listener)
    {
        // Mobile-phone login is delegated to a new SendCodeCallback on each call, and no state is
        // kept here.
        SendCodeCallback callback = new SendCodeCallback();
        callback.loginWithMobilePhone(phoneNumber,verificationCode,listener);
    }

    /**
     * 以手机创建并登陆
     *
     * @param phoneNumber
     * @param verificationCode
     * @param listener
     */
    private void createAndLoginWithMobilePhone(String phoneNumber, String verificationCode, IGGLoginListener listener)
    {
        // Same delegation as loginWithMobilePhone, for account creation.
        SendCodeCallback callback = new SendCodeCallback();
        callback.createAndLoginWithMobilePhone(phoneNumber,verificationCode,listener);
    }

    /**
     * 以邮箱登录
     *
     * @param email Email address
     * @param password user password
     * @param listener return response data
     */
    public void loginWithEmail(final String email, final String password, final IGGLoginListener listener)
    {
        // Each call builds its own IGGAccountEmailAuthentication bound to the application context
        // and passes the listener through unchanged.
        IGGAccountEmailAuthentication emailAuth = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        emailAuth.loginWithEmail(email, password, listener);

    }

    /**
     * 以设备创建并登录
     *
     * @param listener
     */
    public void createAndLoginWithDevice(final IGGLoginListener listener)
    {
        //step2. serviceRequest
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/guest"))
            .heads(null)
            .parameters(null)
            .method(IGGServiceRequest.RequestMethod.POST)
            .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener()
            {
                // Same handling as guest login, using CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP and
                // the 1109xx codes. start reaches this method only when the device check reports
                // no binding.
                @Override
                public void onFinished(IGGException exception, String rawResponse)
                {
                    Log.i(TAG, "(member/guest)response received");

                    if (listener == null)
                    {
                        Log.w(TAG, "unset IGGLoginListener!");
                    }
                    else
                    {
                        if (exception.isOccurred())
                        {
                            //调用服务发生异常
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP, "110901"), null);
                        }
                        else
                        {
                            //服务返回结果错误
                            try
                            {
                                JSONObject new_root = new JSONObject(rawResponse);
                                JSONObject errorObject = new_root.getJSONObject("error");

                                int error_code = errorObject.getInt("code");
                                if (error_code == 0)
                                {

                                    //登录成功
                                    //设备创建用户成功,将用户信息保存
                                    IGGSession.currentSession = IGGLogin.this.parseSession(new_root);

                                    //返回结果给游戏层
                                    listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);

                                }
                                else
                                {
                                    //登录失败,返回游戏层
                                    listener.onLoginFinished(IGGException.exception("110904", "20").underlyingException(IGGException.exception(""+error_code)), null);

                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                listener.onLoginFinished(IGGException.exception("110905", "10").underlyingException(IGGException.exception("5001")), null);

                            }

                        }
                    }
                }

            });

        //step3. services call
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());

        // As with guest login, this method sets no headers or parameters on the request.
        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * 以第三方认证创建并登录
     */
    public void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile profile,final IGGLoginListener listener)
    {
        //step0. 获取参数
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Sends the same type and platform_token pair as loginWithThirdPartyAccount, but to
        // member/platform instead of access_token/platform.
        parameters.put("type", profile.getPlatform());
        parameters.put("platform_token", profile.toString());

        //step2. serviceRequest
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/platform"))
            .heads(null)
            .parameters(parameters)
            .method(IGGServiceRequest.RequestMethod.POST)
            .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener()
            {
                @Override
                public void onFinished(IGGException exception, String rawResponse)
                {
                    Log.i(TAG, "(member/platform)response received");

                    if (listener == null)
                    {
                        Log.w(TAG, "unset IGGLoginListener!");
                    }
                    else
                    {
                        // Handled like the other logins, using
                        // CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP and the 1112xx codes.
                        if(exception.isOccurred())
                        {

                            //调用服务发生异常
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP, "111201"), null);
                        }
                        else
                        {
                            //服务返回结果错误
                            try
                            {
                                JSONObject new_root = new JSONObject(rawResponse);
                                JSONObject errorObject = new_root.getJSONObject("error");

                                int error_code = errorObject.getInt("code");
                                if (error_code == 0)
                                {

                                    //登陆成功
                                    //用户创建成功且登录成功,将用户信息保存
                                    IGGSession.currentSession = IGGLogin.this.parseSession(new_root);

                                    //返回结果给游戏层
                                    listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);

                                }
                                else
                                {
                                    //登录失败,返回游戏层
                                    listener.onLoginFinished(IGGException.exception("111204", "20").underlyingException(IGGException.exception(""+error_code)), null);

                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                listener.onLoginFinished(IGGException.exception("111205", "10").underlyingException(IGGException.exception("5001")), null);

                            }
                        }

                    }
                }

            });

        //step3. services call
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());

        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * 以邮箱创建并登录
     *
     * @param email
     * @param password
     * @param listener
     */
    public void createAndLoginWithEmail(String email, String password, IGGLoginListener listener)
    {
        // Like loginWithEmail, each call builds its own helper.
        IGGAccountEmailAuthentication emailAuth = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        emailAuth.createAndLoginWithEmail(email, password, listener);
    }

    /**
     * 以更换后的邮箱创建并登录
     *
     * @param email
     * @param password
     * @param listener
     */
    public void createAndLoginWithNewEmail(String email, String password, String verify_code, IGGLoginListener listener)
    {

        // verify_code is forwarded untouched along with the email and password.
        IGGAccountEmailAuthentication emailAuth = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        emailAuth.createAndLoginWithNewEmail(email, password, verify_code, listener);

    }

    /**
     * parse session
     *
     * @param jo
     * @return IGGSession
     */
    private IGGSession parseSession(JSONObject jo) throws JSONException
    {
        // Expects data.iggid, data.access_token and data.token_info with type, lifecycle and key.
        // Any missing field throws JSONException into the caller's catch block.
        JSONObject data_object = jo.getJSONObject("data");

        String iggid = data_object.getString("iggid");

        String access_token = data_object.getString("access_token");

        JSONObject token_info_object = data_object.getJSONObject("token_info");

        String token_type = token_info_object.getString("type");

        // lifecycle is a duration in seconds, not an absolute time.
        long life_cycle = token_info_object.getLong("lifecycle"); //sec

        // Converted to an absolute epoch-millisecond expiry: a lifecycle of 3600 gives now plus
        // 3,600,000 ms. life_cycle is a long, so the multiplication stays in long arithmetic.
        long access_token_expiry = System.currentTimeMillis() + (life_cycle * 1000);

        // The token type selects the login type through getInstanceFromTypeName, and the expiry is
        // passed on as a decimal string of milliseconds.
        String access_key = token_info_object.getString("key");

        //快速创建对象
        return IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(token_type), iggid, access_token, true, access_token_expiry + "", null, access_key);

    }

    /**
     * 检测设备
     * @param listener
     */
    public void checkDeviceHasBind(final IGGLogin.IGGCheckAccountBindStateListener listener)
    {
        //step2. serviceRequest
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/guest"))
            .heads(null)
            .parameters(null)
            .method(IGGServiceRequest.RequestMethod.GET)
            .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener()
            {
                // Answers a bind-state listener rather than a login listener; the fourth argument
                // is false on every path here.
                @Override
                public void onFinished(IGGException exception, String rawResponse)
                {
                    Log.i(TAG, "(binding/guest)rawResponse:" + rawResponse);

                    if (listener == null)
                    {
                        Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                    }
                    else
                    {
                        // Failures carry a null iggid and both flags set to false.
                        if (exception.isOccurred())
                        {
                            //调用服务发生异常
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601"), null, false, false);
                        }
                        else
                        {
                            //服务返回结果错误
                            try
                            {
                                JSONObject new_root = new JSONObject(rawResponse);
                                JSONObject errorObject = new_root.getJSONObject("error");

                                int error_code = errorObject.getInt("code");
                                if (error_code == 0)
                                {
                                    //iggid 为 0 表示设备未绑定
                                    JSONObject data_object = new_root.getJSONObject("data");
                                    // iggid is read as a long, and 0 is the only value treated as
                                    // unbound.
                                    long iggid = data_object.getLong("iggid");
                                    if (iggid == 0)
                                    {
                                        // Unbound: the id is still passed on, as the string "0",
                                        // which leads start to createAndLoginWithDevice.
                                        listener.onComplete(IGGException.noneException(), iggid + "", false, false);
                                    }
                                    else
                                    {
                                        // Bound: an iggid of 12345 is passed as "12345" with the
                                        // bound flag true, which sends start to loginAsGuest.
                                        listener.onComplete(IGGException.noneException(), iggid + "", true, false);
                                    }

                                }
                                else
                                {
                                    //返回游戏层
                                    listener.onComplete(IGGException.exception("110604", "20").underlyingException(IGGException.exception(""+error_code)),null, false, false);

                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                // A malformed body or missing data.iggid is reported with the
                                // underlying code 5001 and a null iggid.
                                listener.onComplete(IGGException.exception("110605", "10").underlyingException(IGGException.exception("5001")), null, false, false);

                            }
                        }
                    }
                }

            });


        //step3. services call
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());

        // The binding check is a GET request with no parameters set here.
        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 检测第三方平台账号
     * @param profile
     * @param listener
     */
    public void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile profile, final IGGCheckAccountBindStateListener listener)
    {
        //step0.获取参数
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Sends the same type and platform_token pair as the third-party login, as a GET request.
        parameters.put("type", profile.getPlatform());
        parameters.put("platform_token", profile.toString());

        //step2. serviceRequest
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
            .heads(null)
            .parameters(parameters)
            .method(IGGServiceRequest.RequestMethod.GET)
            .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener()
            {
                @Override
                public void onFinished(IGGException exception, String rawResponse)
                {
                    Log.i(TAG, "(binding/platform)rawResponse:" + rawResponse);

                    if (listener == null)
                    {
                        Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                    }
                    else
                    {
                        // Failures are mapped through CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP
                        // and carry a null iggid.
                        if (exception.isOccurred())
                        {
                            //调用服务发生异常
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP, "110501"), null, false, false);
                        }
                        else
                        {
                            //服务返回结果错误
                            try
                            {
                                JSONObject new_root = new JSONObject(rawResponse);
                                JSONObject errorObject = new_root.getJSONObject("error");

                                int error_code = errorObject.getInt("code");
                                if (error_code == 0)
                                {
                                    JSONObject data_object = new_root.getJSONObject("data");
                                    long iggid = data_object.getLong("iggid");
                                    // Same decision as the device check: iggid 0 means unbound and
                                    // any other value means bound, with the fourth flag always
                                    // false.
                                    if (iggid == 0)
                                    {
                                        listener.onComplete(IGGException.noneException(), iggid + "", false, false);
                                    }
                                    else
                                    {
                                        listener.onComplete(IGGException.noneException(), iggid + "", true, false);
                                    }
                                }
                                else
                                {
                                    //返回游戏层
                                    listener.onComplete(IGGException.exception("110504", "20").underlyingException(IGGException.exception(""+error_code)), null, false, false);

                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                // Parsing failures are reported with the underlying code 5001,
                                // like the other requests.
                                listener.onComplete(IGGException.exception("110505", "10").underlyingException(IGGException.exception("5001")), null, false, false);

                            }
                        }
                    }
                }
            });


        //step3. services call
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());

        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 检验邮箱
     *
     * @param email    Email address
     * @param listener return response data
     */
    public void checkEmailHasBind(String email, IGGCheckAccountBindStateListener listener)
    {
        // Delegated to the email helper, with the bind-state listener passed through.
        IGGAccountEmailAuthentication emailAuth = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        emailAuth.checkEmailHasBind(email, listener);
    }

    /**
     * 检查手机号
     */
    private void checkMobilePhoneHasBind(String mobilePhoneNumber, IGGCheckAccountBindStateListener listener)
    {
        // Phone bind checks go through a new SendCodeCallback on each call.
        SendCodeCallback callback = new SendCodeCallback();
        callback.checkMobilePhoneHasBind(mobilePhoneNumber,listener);
    }

    /**
     * 检查是否允许更换手机号码
     */
    private void checkAllowChangeMobilePhoneNumber(IGGCheckAllowChangeMobilePhoneNumberListener listener)
    {
        // Same delegation; the result arrives through
        // IGGCheckAllowChangeMobilePhoneNumberListener.
        SendCodeCallback callback = new SendCodeCallback();
        callback.checkAllowChangeMobilePhoneNumber(listener);
    }

    /**
     * Result of a bind check. In this class iggid is null on failure and the decimal id otherwise,
     * with "0" meaning unbound; isAssigned is false on every call made here.
     */
    public interface IGGCheckAccountBindStateListener
    {
        /**
         * @param exception
         * @param iggid 账号id
         * @param isBounding
         * @param isAssigned
         */
        void onComplete(IGGException exception, String iggid, boolean isBounding, boolean isAssigned);
    }

    /**
     * Reports whether the mobile number may be changed, together with the last change time and the
     * account id; this class only hands it to SendCodeCallback.
     */
    public interface IGGCheckAllowChangeMobilePhoneNumberListener
    {
        void onComplete(IGGException exception, long lastPhoneChangeTime, boolean isAllowed, long iggid);
    }

    /**
     * Returns now plus ACCESS_KEY_EXPIRED_IN seconds as date-time text. The field is public and
     * not final, so the offset follows whatever value it holds at call time.
     */
    public static String getExpireTime()
    {
        // Locale.US keeps the digits Western whatever the device locale; the time zone is the
        // device default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Date date = new Date();

        // The 1000L makes the product a long: 30 days is 2,592,000 seconds, and 2,592,000,000 ms
        // would overflow an int.
        long nowTime = date.getTime() + (ACCESS_KEY_EXPIRED_IN * 1000L);

        // DateFormat.format accepts the long, boxed as a Number, as epoch milliseconds.
        return format.format(nowTime) + "";
    }

}

/*
 * Holds the SDK's network setup and stored login state. init picks a base URL from the server type
 * or an explicit override, keeps the application context, and builds the repository and Runner
 * that the server calls go through. The login record is stored as Gson JSON in shared preferences.
 * Per-udid counters there track the current and highest message sequence. checkToken chooses
 * between a token check and a full login, and login saves the result, posts EventBus events and
 * records a version constant. init must run first: until it does, the API methods return early,
 * and login returns -1.
 */
package com.syvitia.android;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.lib.core.callback.CallbackOwner;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.Runner;
import com.syvitia.android.core.control.UIThread;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.core.net.UseCaseRepository;
import com.syvitia.android.core.net.WgSubscriber;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.libstatistics.SendCodeCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class HttpCore {
    private static final String TAG = HttpCore.class.getSimpleName();
    private volatile static HttpCore instance = null;
    private Context mContext;
    private String mWebUrl;
    private UseCaseRepository useCaseRepository;

    public Context getAppContext() {
        return mContext;
    }

    /**
     * Every call replaces all state. A non-empty webUrl overrides the URL derived from serverType,
     * and the repository is built with whichever URL wins.
     */
    public void init(Context context, WegamersSDK.NET_SERVER serverType, String webUrl) {
        this.mWebUrl = getHttpUrl(serverType);
        if (!TextUtils.isEmpty(webUrl))
            this.mWebUrl = webUrl;
        this.mContext = WeGamersUtil.getAppContext(context);
        useCaseRepository = new UseCaseRepository(mContext, this.mWebUrl);
        runner = new Runner(new MainTaskExecutor(), new UIThread());
    }

    /**
     * Base URLs returned by getHttpUrl; HTTP_URL_OUT is the fallback.
     */
    public static final String HTTP_URL_OUT = "http://api.service.example";
    public static final String HTTP_URL_QA = "http://10.0.2.56:9191";
    public static final String HTTP_URL_DEV = "http://10.0.2.128:9191";

    /**
     * Compares ordinals; any type other than DEV or QA falls through to HTTP_URL_OUT.
     */
    private String getHttpUrl(WegamersSDK.NET_SERVER serverType) {
        if (serverType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_DEV.ordinal()) {
            return HTTP_URL_DEV;
        } else if (serverType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_QA.ordinal()) {
            return HTTP_URL_QA;
        }
        return HTTP_URL_OUT;
    }

    public void removeLoginData() {
        SharedPreferencesUtils.remove(mContext, SharedPreferencesUtils.KEY_LOGIN_JSON);
    }

    public void saveLoginData(LoginModel loginModel) {
        if (loginModel != null)
            SharedPreferencesUtils.setEntryPreference(mContext, SharedPreferencesUtils.KEY_LOGIN_JSON, new Gson().toJson(loginModel));
    }

    /**
     * Returns null when nothing is stored or the stored string is empty; otherwise it deserializes
     * the JSON written by saveLoginData.
     */
    public LoginModel getLoginModel() {
        String json = SharedPreferencesUtils.getStringPreference(mContext, SharedPreferencesUtils.KEY_LOGIN_JSON, null);
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, LoginModel.class);
        }
        return null;
    }

    /**
     * Static counterpart that reads the same key with a caller-supplied context, so it works
     * without init.
     */
    public static LoginModel getLoginModel(Context context) {
        String json = SharedPreferencesUtils.getStringPreference(context, SharedPreferencesUtils.KEY_LOGIN_JSON, null);
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, LoginModel.class);
        }
        return null;
    }

    /**
     * The key is the base key with udid appended, so each udid has its own counters; a missing
     * entry reads as 0.
     */
    public int getCurrenNewMessageSeq(String udid) {
        return SharedPreferencesUtils.getIntPreference(mContext, SharedPreferencesUtils.KEY_CURRENMENTIONSEQ + udid, 0);
    }

    public int getMaxNewMessageSeq(String udid) {
        return SharedPreferencesUtils.getIntPreference(mContext, SharedPreferencesUtils.KEY_MAXMENTIONSEQ + udid, 0);
    }

    public void saveCurrenNewMessageSeq(int value, String udid) {
        SharedPreferencesUtils.setEntryPreference(mContext, SharedPreferencesUtils.KEY_CURRENMENTIONSEQ + udid, value);
    }

    public void saveMaxNewMessageSeq(int value, String udid) {
        SharedPreferencesUtils.setEntryPreference(mContext, SharedPreferencesUtils.KEY_MAXMENTIONSEQ + udid, value);
    }

    /**
     * Thrown by getUseCaseRepository when init has not built the repository; the callers catch it
     * and print the stack trace.
     */
    class NoInitException extends Exception {
        public NoInitException(String message) {
            super(message);
        }
    }

    /**
     * Created in init; each method that uses the runner checks it for null first.
     */
    private Runner runner;

    /**
     * Returns without calling callBack when init has not run or params is null. The stored login's
     * gameId, or an empty string when none is saved, is sent as the uin argument.
     */
    public void checkNewNoticeMessage(WeGamersSDKParams params, ApiCallBack<NoticeModel> callBack) {
        try {
            if (runner == null || params == null)
                return;
            Map<String, String> header = new HashMap<>();
            LoginModel loginModel = getLoginModel();
            String uin = "";
            if (loginModel != null)
                uin = loginModel.gameId;
            runner.execute(getUseCaseRepository().checkNewNoticeMessage(uin, params.getSdkId(), LanguageUtil.getShowLanguage(), WeGamersUtil.getDeviceID(mContext)), new WgSubscriber(callBack));
        } catch (NoInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 once the request is queued, and -1 when init has not run or params is null; the
     * actual outcome arrives later through callBack.
     */
    public int login(WeGamersSDKParams params, ApiCallBack<LoginModel> callBack) {
        try {
            if (runner == null || params == null)
                return -1;
            Map<String, Object> form = new HashMap<>();
            form.put("accountId", params.getGameAccountId());
            form.put("sdkId", params.getSdkId());
            form.put("nickName", params.getNickName());
            form.put("lang", LanguageUtil.getShowLanguage());
            form.put("deviceId", WeGamersUtil.getDeviceID(mContext));
            // On success the same constant is stored under KEY_HISTORY_VERSION, and
            // checkTokenTimeout compares against that stored value.
            form.put("appVersion", 30000009);
            form.put("model", WeGamersUtil.getSystemModel());
            form.put("model2", WeGamersUtil.getDeviceBrand());
            WeGamersUtil.P2PNetInfo netInfo = WeGamersUtil.getNetWorkTypeIP(mContext);
            // The ip field is sent only when network info is available.
            if (netInfo != null)
                form.put("ip", netInfo.strIP);
            form.put("platform", 0);
            runner.execute(getUseCaseRepository().getLogin(form), new WgSubscriber<LoginModel>(callBack){
                @Override
                public void onNext(BaseModel<LoginModel> obj) {
                    // Only code 1 with a non-null body counts as success; any other response goes
                    // to the callback without touching stored state.
                    if (obj != null && obj.getObj() != null && obj.getCode() == 1) {
                        LoginModel model = obj.getObj();
                        // Must be read before saveLoginData, because a login always exists after
                        // saving; true means no login was stored beforehand.
                        boolean firstLogin = getLoginModel() == null;
                        saveLoginData(model);
                        if (firstLogin)
                            EventBus.getDefault().post(new FromBrowserMessage(1));
                        SendCodeCallback.getInstance().setUin(obj.getObj().uin);
                        SharedPreferencesUtils.setEntryPreference(mContext, SharedPreferencesUtils.KEY_HISTORY_VERSION, 30000009);
                    }
                    // Runs for every response, after the success handling, so the callback sees
                    // the state that was just saved.
                    super.onNext(obj);
                }
            });
        } catch (NoInitException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * When checkTokenTimeout returns true, a full login starts at once. Otherwise the token check
     * runs asynchronously and its result decides. Code 1 merges the returned config and head image
     * into the stored login and reports success; any other code falls back to login.
     */
    public void checkToken(WeGamersSDKParams params, ApiCallBack<LoginModel> callBack) {
        if (checkTokenTimeout(new ApiCallBack<TokenModel>(new CallbackOwner()) {
            @Override
            public void onResult(int code, String message, TokenModel model) {
                if (code == 1) {
                    LoginModel loginModel = getLoginModel();
                    loginModel.config = model.config;
                    loginModel.headImgUrl = model.headImg;
                    saveLoginData(loginModel);
                    callBack.onResult(1, "success", loginModel);
                } else {
                    login(params, callBack);
                }
            }
        }))
            login(params, callBack);
    }

    /**
     * Returns true, meaning a full login is needed, when the stored version is below the constant
     * (a missing value reads as 1). It also returns true when no login is stored, when expiry is
     * within a day, or when init has not run. Otherwise it queues the token check and returns
     * false.
     */
    public boolean checkTokenTimeout(ApiCallBack<TokenModel> callBack) {
        try {
            if (SharedPreferencesUtils.getIntPreference(mContext, SharedPreferencesUtils.KEY_HISTORY_VERSION, 1) < 30000009)
                return true;
            LoginModel loginModel = getLoginModel();
            // Treats the token as expiring one day early. With expireAt = 1,000,000,000 ms, any
            // time after 913,600,000 ms counts as timed out.
            if (loginModel == null || System.currentTimeMillis() > loginModel.expireAt - 24 * 60 * 60 * 1000L) {
                return true;
            }
            if (runner == null)
                return true;
            runner.execute(getUseCaseRepository().checkToken(loginModel.accessToken), new WgSubscriber(callBack));
        } catch (NoInitException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires init, a stored login and params; if any is missing it returns without calling
     * callBack.
     */
    public void checkNewMessage(WeGamersSDKParams params, ApiCallBack<NewMessageModel> callBack) {
        try {
            if (runner == null)
                return;
            LoginModel loginModel = getLoginModel();
            if (loginModel == null || params == null) {
                return;
            }
            runner.execute(getUseCaseRepository().checkNewMessage(loginModel.uin, loginModel.gameId, params.getGameAccountId(), params.getSdkId()), new WgSubscriber(callBack));
        } catch (NoInitException e) {
            e.printStackTrace();
        }
    }

    private UseCaseRepository getUseCaseRepository() throws NoInitException {
        if (null == useCaseRepository) {
            throw new NoInitException("no init");
        }
        return useCaseRepository;
    }

    /**
     * Marks messages as read by copying this udid's max sequence into its current sequence. It
     * then posts a MessageEvent with isHasNewMsg false so subscribers learn there is no new
     * message.
     */
    public void removeReddotData(String udid) {
        saveCurrenNewMessageSeq(getMaxNewMessageSeq(udid), udid);
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.isHasNewMsg = false;
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Static, so it works without init. A URL that is empty or does not start with http gets -1 at
     * once on the calling thread, so callBack must be non-null in that case.
     */
    public static void downloadImg(String url, final ApiCallBack<byte[]> callBack) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            callBack.onResult(-1, null);
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's background threads, so callBack is invoked there
        // rather than on the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.onResult(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed and reported as -1.
                if (!response.isSuccessful()) {
                    response.close();
                    if (callBack != null) {
                        callBack.onResult(-1, null);
                    }
                    return;
                }
                // Reads the whole body into memory; code 1 with an empty message signals success.
                final byte[] bytes = response.body().bytes();
                if (callBack != null) {
                    callBack.onResult(1, "", bytes);
                }
            }
        });
    }
}

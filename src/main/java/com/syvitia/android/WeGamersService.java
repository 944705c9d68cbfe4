/*
 * A background service that tracks new-message and notice state for SDK clients and pushes results
 * to them. Callers start it through either start method, passing one of the ACTION_ strings.
 * onStartCommand hands each action to the executor, and dealAction routes it to init, the message
 * check, the notice check or red-dot removal. init must run with a params extra before the other
 * actions can use the right account and server, since HttpCore and mSdkParams are shared by every
 * path. Results go out both as EventBus posts and as JSON strings sent through each registered
 * IRemoteCallback.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.support.api.recycler.CallbackRecycler;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.ConfigModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.PollingTask;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.libstatistics.SendCodeCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeGamersService extends ServiceCompat {

    /**
     * Picks the crash-report endpoint by comparing ordinals; any server type other than dev or QA
     * falls through to the production URL.
     */
    private String getCrashurl(WegamersSDK.NET_SERVER server) {
        String url = CRASHURL_OUT;
        if (server.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_DEV.ordinal()) {
            url = CRASHURL_DEV;
        } else if (server.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_QA.ordinal()) {
            url = CRASHURL_QA;
        }
        return url;
    }

    //正式
    public static final String CRASHURL_OUT = "http://crash-report.example:86/submitText";
    //开发
    public static final String CRASHURL_DEV = "http://10.0.2.128:8022/submitText";
    //测试
    public static final String CRASHURL_QA = "http://10.0.2.128:8021/submitText";

    /**
     * Intent extra key under which start serializes WeGamersSDKParams as JSON; initSdkParams reads
     * it back.
     */
    public static final String EXTRA_PARAMS_JSON = "params_json";

    /**
     * Action strings matched in dealAction; ACTION_START_WEB has no branch there, so an intent
     * carrying it does nothing.
     */
    public static final String ACTION_INIT = "action_init";
    public static final String ACTION_CHECK = "action_message_check";
    public static final String ACTION_CHECK_NOTICE = "action_check_notice";
    public static final String ACTION_REMOVE_RED = "action_remove_red";
    public static final String ACTION_START_WEB = "action_start_web";
    /**
     * Created lazily in checkNewMessage and handed to each ApiCallBack; checkNewNoticeMessage
     * passes it as is, so it may be null there.
     */
    private CallbackRecycler recycler;

    /**
     * Nulled in onDestroy and rebuilt by onStartCommand if another command arrives.
     */
    private ThreadExecutor threadExecutor = new MainTaskExecutor();
    private PollingTask mPushPollingTask = new PollingTask();
    /**
     * Cached client; init nulls it so the next getHttpCore call rebuilds it with the newly
     * received server type and URL.
     */
    private HttpCore mHttpCore;
    /**
     * Current SDK parameters, set by initSdkParams or restored by getSdkParams from preferences.
     */
    private WeGamersSDKParams mSdkParams;

    /**
     * Serializes params to JSON in the intent so the service process can rebuild them; the
     * new-task flag is added only for non-Activity contexts.
     */
    public static void start(Context context, ServiceCompat.IntentServiceConnection conn, WeGamersSDKParams params, String action) {
        //start service
        Intent intent = new Intent(context, WeGamersService.class);
        intent.putExtra(EXTRA_PARAMS_JSON, new Gson().toJson(params));
        intent.setAction(action);
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(context, conn, intent);
    }

    /**
     * 启动服务
     */
    public static void start(Context context, ServiceCompat.IntentServiceConnection conn, String action) {
        // Variant without params; the service then relies on params already held in memory or
        // saved by an earlier init.
        Intent intent = new Intent(context, WeGamersService.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(action);
        startService(context, conn, intent);
    }

    /**
     * service 创建后
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The isRegistered check means a repeated onCreate never registers this subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 启动 Service 时调用
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing is scheduled; START_NOT_STICKY also keeps
        // the system from recreating the service with a null intent after a kill.
        if (intent != null) {
            final String action = intent.getAction();
            MLog.d("WeGamersService onStartCommand action " + action);

            if (threadExecutor == null) {
                threadExecutor = new MainTaskExecutor();
            }
            // Actions run through the executor instead of directly in onStartCommand.
            threadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    dealAction(intent, action);
                }
            });
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns true only when init finds no params; unmatched actions return false.
     */
    private boolean dealAction(Intent intent, String action) {
        if (ACTION_CHECK.equals(action)) { //检查最新消息事发生
            checkNewMessage();
        } else if (ACTION_INIT.equals(action)) {    //sdk 初始化
            if (init(intent))
                return true;
        } else if (ACTION_CHECK_NOTICE.equals(action)) {
            checkNewNoticeMessage();
        } else if (ACTION_REMOVE_RED.equals(action)) {
            MLog.e("WeGamersService callbacks count " + callbacks.size());
            removeRedot();
        }
        return false;
    }

    private void removeRedot() {
        // Each client gets a MessageEvent with isHasNewMsg false; a RemoteException from one
        // client is printed and the loop moves on to the rest.
        for (IRemoteCallback cb : callbacks) {
            try {
                MLog.e("WeGamersService remove redot");
                MessageEvent msgEvent = new MessageEvent();
                msgEvent.isHasNewMsg = false;
                cb.onNoticeMessage(new Gson().toJson(msgEvent));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //查询新的公告
    private void checkNewNoticeMessage() {
        // A non-1 code is only logged; a returned model with non-empty content is still forwarded,
        // so an empty or null notice sends nothing.
        getHttpCore(this).checkNewNoticeMessage(getSdkParams(), new ApiCallBack<NoticeModel>(recycler) {
            @Override
            public void onResult(int iCode, String message, NoticeModel noticeModel) {
                if (iCode != 1) {
                    MLog.e("checkNewNoticeMessage", message);
                }
                if (noticeModel != null && !TextUtils.isEmpty(noticeModel.content)) {
                    MessageEvent msgEvent = new MessageEvent();
                    msgEvent.noticeMsg = noticeModel;
                    MLog.e("WeGamersService callbacks count " + callbacks.size());
                    String json = new Gson().toJson(msgEvent);
                    for (IRemoteCallback cb : callbacks) {
                        try {
                            cb.onNoticeMessage(json);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private boolean init(Intent intent) {
        MLog.d("WeGamersService init 1");
        // With no params extra and no params from an earlier call, init stops at once and returns
        // true.
        if (initSdkParams(intent) == null) {
            return true;
        }
        mHttpCore = null;
        WeGamersSDKParams oldSdkParams = null;
        // Reads the params saved by the previous init so they can be compared with the new ones.
        String json = SharedPreferencesUtils.getStringPreference(this, SharedPreferencesUtils.KEY_PARAMS_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            oldSdkParams = new Gson().fromJson(json, WeGamersSDKParams.class);
        }
        // Switching game account clears the stored login, e.g. old id "a" and new id "b". An empty
        // old id never triggers the clear.
        if (oldSdkParams != null && !TextUtils.isEmpty(oldSdkParams.getGameAccountId()) && !oldSdkParams.getGameAccountId().equals(mSdkParams.getGameAccountId())) {
            getHttpCore(this).removeLoginData();
        }
        // The same rule applies to the SDK id: a differing non-empty old id drops the cached
        // login.
        if (oldSdkParams != null && !TextUtils.isEmpty(oldSdkParams.getSdkId()) && !oldSdkParams.getSdkId().equals(mSdkParams.getSdkId())) {
            getHttpCore(this).removeLoginData();
        }
        // A changed orientation discards the stored landscape preference.
        if (oldSdkParams != null && oldSdkParams.isLandscape() != mSdkParams.isLandscape()) {
            SharedPreferencesUtils.remove(this, SharedPreferencesUtils.KEY_ISLANDSCAPE);
        }
        // For a login whose bindUin parses to zero or less, an empty old nickname or a changed one
        // also clears the login data.
        LoginModel loginModel = getHttpCore(this).getLoginModel();
        //昵称变化处理
        if (loginModel != null && oldSdkParams != null && TypeUtil.parseInt(loginModel.bindUin) <= 0 &&
                (TextUtils.isEmpty(oldSdkParams.getNickName()) || !oldSdkParams.getNickName().equals(mSdkParams.getNickName()))) {
            getHttpCore(this).removeLoginData();
        }
        // Saves the new params so later service restarts and getSdkParams can restore them.
        if (SharedPreferencesUtils.setEntryPreference(this, SharedPreferencesUtils.KEY_PARAMS_JSON, new Gson().toJson(mSdkParams))) {
            MLog.e("WeGamersSDK init success");
        } else {
            MLog.e("WeGamersSDK init fail");
        }

        String processName = WeGamersUtil.getCurProcessName(this);
        MLog.e("WeGamersSDK process " + processName);
        // Old params exist only after an earlier init, so the first init skips the local message
        // check. The crash URL uses the new server type.
        //错误上传
        SendCodeCallback.getInstance().init(this, getCrashurl(mSdkParams.getServerType()), LanguageUtil.getShowLanguage(), "android_sdk");
        if (oldSdkParams != null) {
            checkLocalNewMessage();
        }
        // Polling starts only when a login model is present; afterwards every client is told that
        // init finished.
        if (loginModel != null) {
            startMessageCheck(loginModel);
        }
        MLog.e("WeGamersService callbacks count " + callbacks.size());
        for (IRemoteCallback cb : callbacks) {
            try {
                cb.onInitComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //检查本地的新消息
    private void checkLocalNewMessage() {
        // Compares the stored current sequence with the saved maximum for the current account,
        // e.g. current 5 and max 7 gives a new message, while equal values give none.
        int currentSeq = getHttpCore(this).getCurrenNewMessageSeq(getSdkParams().getGameAccountId());
        int maxSeq = getHttpCore(this).getMaxNewMessageSeq(getSdkParams().getGameAccountId());
        MessageEvent event = new MessageEvent();
        event.isHasNewMsg = (maxSeq > currentSeq);
        MLog.e("WeGamersService isHasNewMsg " + event.isHasNewMsg);
        // The result is both posted on EventBus and sent as JSON to each remote callback.
        EventBus.getDefault().post(event);
        MLog.e("WeGamersService callbacks count " + callbacks.size());
        for (IRemoteCallback cb : callbacks) {
            try {
                cb.onNoticeMessage(new Gson().toJson(event));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The context is used only when the client is first built; later calls return the cached
     * instance whatever context they pass.
     */
    public HttpCore getHttpCore(Context context) {
        if (mHttpCore != null) {
            return mHttpCore;
        }

        mHttpCore = new HttpCore();
        mHttpCore.init(context, getSdkParams().getServerType(), getSdkParams().getHttpUrl());
        return mHttpCore;
    }

    //开始消息监听
    private void startMessageCheck(LoginModel loginModel) {
        // Without a config there is no polling interval, so nothing is scheduled.
        if (loginModel == null || loginModel.config == null) {
            return;
        }
        ConfigModel configModel = loginModel.config;

        if (!WegamersSDK.isNotCanUse) {    //启动轮询
            if (mPushPollingTask == null) {
                mPushPollingTask = new PollingTask();
            }
            // The interval comes from the config's nextReqTime, parsed to an int; each tick runs
            // checkNewMessage and then reports the task finished so polling can continue.
            mPushPollingTask.createTask(TypeUtil.parseInt(configModel.nextReqTime)).connected();
            mPushPollingTask.setOnTaskListener(new PollingTask.OnTaskListener() {

                @Override
                public void executeTask(final PollingTask pollingTask) {
                    checkNewMessage();
                    pollingTask.notifyTaskFinish();
                }
            });
        }
    }

    private WeGamersSDKParams initSdkParams(Intent intent) {
        // When the extra is missing, mSdkParams keeps its earlier value, which may still be null.
        String json = intent.getStringExtra(EXTRA_PARAMS_JSON);
        if (!TextUtils.isEmpty(json)) {
            mSdkParams = new Gson().fromJson(json, WeGamersSDKParams.class);
            MLog.e("WeGamersService init 2");
        }
        MLog.e("WeGamersService init 3");
        return mSdkParams;
    }

    /**
     * Falls back from the field to the saved JSON and then to an empty params object, so callers
     * always get a non-null value.
     */
    private WeGamersSDKParams getSdkParams() {
        if (mSdkParams == null) {
            String json = SharedPreferencesUtils.getStringPreference(this, SharedPreferencesUtils.KEY_PARAMS_JSON, "");
            if (!TextUtils.isEmpty(json)) {
                mSdkParams = new Gson().fromJson(json, WeGamersSDKParams.class);
            }

            if (mSdkParams == null) {
                mSdkParams = new WeGamersSDKParams();
            }
        }
        return mSdkParams;
    }

    private void checkNewMessage() {
        if (WegamersSDK.isNotCanUse) {    //5.0以下不能使用
            MLog.e("WeGamersService android ver < 5.0");
            return;
        }

        // The recycler is created here on first use and then reused for every later request.
        if (recycler == null) {
            recycler = new CallbackRecycler();
        }

        final HttpCore httpCore = getHttpCore(this);
        MLog.e("WeGamersService start check reddot");
        httpCore.checkNewMessage(getSdkParams(), new ApiCallBack<NewMessageModel>(recycler) {
            @Override
            public void onResult(int iCode, String message, NewMessageModel newMessageModel) {
                MLog.e("WeGamersService check iCode = " + iCode);
                // Only code 1 is handled; failures leave the red-dot state and saved sequence
                // unchanged.
                if (iCode != 1) {
                    return;
                }

                LoginModel loginModel = httpCore.getLoginModel();
                if (loginModel == null) {
                    return;
                }

                // A response for another account is dropped, so a switched account is never
                // flagged by a stale poll.
                if (!TextUtils.isEmpty(newMessageModel.accountId) &&
                        !getSdkParams().getGameAccountId().equals(newMessageModel.accountId)) {
                    return;
                }
                MessageEvent event = new MessageEvent();
                // Compares the server's maximum mention sequence with the locally stored current
                // sequence.
                event.isHasNewMsg = isHasNewMessage(newMessageModel.maxMentionSeq);
                MLog.e("WeGamersService isHasNewMsg " + event.isHasNewMsg);
                EventBus.getDefault().post(event);
                MLog.e("WeGamersService callbacks count " + callbacks.size());
                for (IRemoteCallback cb : callbacks) {
                    try {
                        cb.onNoticeMessage(new Gson().toJson(event));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // When the server returns a different interval, the running task is destroyed and
                // polling restarted.
                if (loginModel.config != null && loginModel.config.nextReqTime != newMessageModel.nextReqTime) {
                    if (mPushPollingTask != null) {
                        mPushPollingTask.destroyTask();
                    }
                    startMessageCheck(loginModel);
                }
                // Stores the new maximum per account so checkLocalNewMessage can compare against
                // it on the next init.
                httpCore.saveMaxNewMessageSeq(newMessageModel.maxMentionSeq, getSdkParams().getGameAccountId());
                if (loginModel.config != null) {
                    // The new interval is written back into the saved login so a later init polls
                    // at that rate.
                    loginModel.config.nextReqTime = newMessageModel.nextReqTime;
                }
                httpCore.saveLoginData(loginModel);
            }
        });
    }

    /**
     * True only when the server's maximum exceeds the stored current value, e.g. 12 against 10;
     * equal or lower values give false.
     */
    private boolean isHasNewMessage(int maxSeq) {
        int currentSeq = getHttpCore(this).getCurrenNewMessageSeq(getSdkParams().getGameAccountId());
        return (maxSeq > currentSeq);
    }

    /**
     * Runs on the main thread; action 1 restarts polling from the stored login, action 2 clears
     * the red dot, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFromBrowserEvent(FromBrowserMessage msgEvent) {
        if (msgEvent == null) {
            return;
        }

        if (msgEvent.action == 1) {
            LoginModel loginModel = getHttpCore(this).getLoginModel();
            startMessageCheck(loginModel);
        } else if (msgEvent.action == 2) {
            removeRedot();
        }
    }

    /**
     * service 销毁后
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.e("WeGamersService onDestroy");
        // Only the reference is dropped; onStartCommand rebuilds the executor if the service
        // receives another command.
        if (threadExecutor != null) {
            threadExecutor = null;
        }
        // Stops polling so no further checks fire after the service is gone, then unregisters from
        // EventBus.
        if (mPushPollingTask != null) {
            mPushPollingTask.destroyTask();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

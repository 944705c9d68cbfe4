/*
 * Singleton entry point a host game uses to reach the community service. The caller sets params
 * with setSdkParams, then calls initialize, which validates them, reports whether the entrance may
 * show, and starts the service with ACTION_INIT through one shared connection. Depending on
 * WeGamersUtil.isTryWeGamersProcess, the service and browser calls go to the separate-process
 * variant or to the in-process variant. Once connected, a remote callback receives init completion
 * and notice messages. A notice either drives the red-dot listener or shows a dialog, both on the
 * UI thread of the Activity held in ctx. checkNewNoticeMessage asks the service for notices, and
 * onDestroy stops the service and drops the instance.
 */
package com.syvitia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

public class WegamersSDK {

    private static final String TAG = "WegamersSDK";
    /**
     * Created on first getInstance and cleared by onDestroy, so the next getInstance returns a
     * fresh object with no params or listeners.
     */
    private static WegamersSDK mInstance;
    private WGSDKInitListener mInitListener;
    private Dialog mNoticeDialog;
    /**
     * Set by initialize and cast to Activity for runOnUiThread and isFinishing, so the caller must
     * pass an Activity; checkMessage and onDestroy also use it.
     */
    private Context ctx;
    /**
     * While true, showNoticeDialog shows nothing; each checkMessage resets it to false.
     */
    private boolean isInComBat;
    /**
     * Reset to false at the start of initialize and set true from the service's onInitComplete
     * callback; checkNewNoticeMessage reads it to decide whether to defer.
     */
    private boolean isInitComplete;
    /**
     * Built once per connection and registered with the service; cleared on disconnect so the next
     * connect registers a new one.
     */
    private IRemoteCallback.Stub mServiceCallback;

    // 私有方式服务开关
    public static boolean isNotCanUse = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    /**
     * Logged by initialize and written by the agent tags into report bodies in place of the app
     * version.
     */
    public static final int ANDROID_SDK_VERSION = 30000009;

    public static enum NET_SERVER {
        NET_SERVER_DEV, NET_SERVER_QA, NET_SERVER_OUT
    }

    /**
     * onShowEntrance is called synchronously from initialize on the caller's thread, while
     * onInitComplete is posted to the UI thread after the service reports.
     */
    public interface WGSDKInitListener {
        void onInitComplete();

        void onShowEntrance(boolean isShow);
    }

    /**
     * Receives event.isHasNewMsg on the UI thread, only for events that carry no noticeMsg.
     */
    public interface WGMsgReddotListener {
        void onMsgReddot(boolean isNew);
    }

    /**
     * One instance is reused for every service start (see getConnection), so the callback below is
     * registered at most once per connection.
     */
    class WGServiceConnection extends ServiceCompat.IntentServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // super runs first; the inherited mIntentService is checked only after it.
            super.onServiceConnected(name, service);
            if (mIntentService != null) {
                try {
                    // If a callback already exists, nothing is registered again.
                    if (mServiceCallback == null) {
                        mServiceCallback = new IRemoteCallback.Stub() {

                            @Override
                            public void onNoticeMessage(String msgJson) throws RemoteException {
                                MLog.e(TAG, "onNoticeMessage " + msgJson);
                                if (!TextUtils.isEmpty(msgJson)) {
                                    final MessageEvent event = new Gson().fromJson(msgJson,
                                            MessageEvent.class);
                                    if (ctx != null) {
                                        ((Activity) ctx).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 全局消息小红点; a notice event carries no red-dot state
                                                if (event.noticeMsg != null) {
                                                    return;
                                                }
                                                if (mReddotListener != null) {
                                                    MLog.e(TAG, "onMsgReddot");
                                                    mReddotListener.onMsgReddot(event.isHasNewMsg);
                                                } else {
                                                    MLog.e(TAG, "mReddotListener is Null");
                                                }
                                            }
                                        });

                                        // 展示浮层弹窗
                                        showNoticeDialog(event);
                                    }
                                }
                            }

                            @Override
                            public void onInitComplete() throws RemoteException {

                                MLog.e(TAG, "onInitComplete");
                                // Set on the binder thread before the listener is posted, so the
                                // flag is true even when ctx is null and the listener never runs.
                                isInitComplete = true;

                                if (ctx != null) {
                                    ((Activity) ctx).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 初始化完成回调
                                            if (mInitListener != null) {
                                                mInitListener.onInitComplete();
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // After this call the service can deliver onNoticeMessage and
                        // onInitComplete.
                        mIntentService.registerRemote(mServiceCallback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregisters, then the finally block clears both fields even if the remote call
            // fails, so a later connect rebuilds and re-registers the callback.
            if (mIntentService != null) {
                try {
                    MLog.e(TAG, "onServiceDisconnected");
                    mIntentService.unregisterRemote();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    mIntentService = null;
                    mServiceCallback = null;
                }
            }
            // super runs last, after mIntentService has been used and nulled here.
            super.onServiceDisconnected(name);
        }
    }

    private WeGamersSDKParams mSdkParams;
    private WGServiceConnection mWGServiceConnection;
    private WGMsgReddotListener mReddotListener;

    /**
     * Returns the same object until onDestroy sets mInstance back to null.
     */
    public static WegamersSDK getInstance() {
        if (mInstance == null) {
            mInstance = new WegamersSDK();
        }
        return mInstance;
    }

    /**
     * 初始化<br>
     * 无回调，建议使用initialize(context, WGSDKInitListener)
     */
    public int initialize(Context context) {
        return initialize(context, null);
    }

    /**
     * 初始化<br>
     * 如果返回值不等于0，请检查setSdkParams传入的参数
     */
    public int initialize(Context context, WGSDKInitListener listener) {
        // ctx and the listener are replaced on every call, even when the parameter check fails.
        ctx = context;
        mInitListener = listener;
        // checkParams returns 0 or a positive code, so iRet <= 0 means every check passed; for
        // example, null params return 6004 and nothing is started.
        int iRet = checkParams();
        MLog.e("WeGamersSDK version " + ANDROID_SDK_VERSION);
        MLog.e("WeGamersSDK initialize check iRet =" + iRet);
        if (iRet <= 0) {
            MLog.e("WeGamersSDK initialize start");
            isInitComplete = false;
            // The entrance decision is reported before the service is started.
            checkISCanUser();
            // The same process choice is repeated in checkMessage, onDestroy and both startBrowser
            // overloads.
            if (WeGamersUtil.isTryWeGamersProcess()) {
                WeGamersServiceForProcess.start(context, getConnection(), mSdkParams, WeGamersService.ACTION_INIT);
            } else {
                WeGamersService.start(context, getConnection(), mSdkParams, WeGamersService.ACTION_INIT);
            }
        }
        return iRet;
    }

    /**
     * 根据系统版本通知是否显示入口
     */
    private void checkISCanUser() {
        if (!isNotCanUse) {
            if (mInitListener != null) {
                mInitListener.onShowEntrance(true);
            }
        } else {
            if (mInitListener != null) {
                mInitListener.onShowEntrance(false);
            }
        }
    }

    /**
     * Lazily creates the single connection shared by all service starts.
     */
    private ServiceCompat.IntentServiceConnection getConnection() {
        if (mWGServiceConnection == null) {
            mWGServiceConnection = new WGServiceConnection();
        }
        return mWGServiceConnection;
    }

    /**
     * 消息推送的新消息通知<br>
     * 会覆盖接口的提醒，<br>
     * 可以在WGMsgReddotListener.onMsgReddot(boolean isNew) 接受提醒
     */
    public void setWGMsgReddotListener(WGMsgReddotListener listener) {
        // Only one listener is kept; a new call replaces the previous one.
        mReddotListener = listener;
    }

    /**
     * 检测是否有新消息<br/>
     * 异步线程
     */
    public int checkNewNoticeMessage() {
        // 检测是否可以使用服务
        if(isNotCanUse){
            // Returned before the parameter check, so this code wins even when params are missing.
            return 6003;
        }

        int iRet = checkParams();
        if (iRet <= 0) {
            // If init has not finished, one retry of checkMessage is posted to the main looper
            // after 3000 ms, and 0 is returned at once; the retry does not check isInitComplete
            // again.
            if (!isInitComplete) {
                MLog.e("WeGamersSDK isInitComplete false");
                Handler handler=new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable(){
                    public void run() {
                        checkMessage();
                    }
                }, 3000);
                return iRet;
            }
            checkMessage();
        }
        return iRet;
    }

    /**
     * Clears the combat flag before asking the service, so a notice from this check is not
     * suppressed by an earlier setInComBat(true). Unlike initialize, no params are passed with
     * ACTION_CHECK_NOTICE.
     */
    private void checkMessage() {
        isInComBat = false;
        MLog.e("WeGamersSDK checkNewNoticeMessage start");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), WeGamersService.ACTION_CHECK_NOTICE);
        } else {
            WeGamersService.start(ctx, getConnection(), WeGamersService.ACTION_CHECK_NOTICE);
        }
    }

    /**
     * 设置是否在战斗，用来CD
     */
    public void setInComBat(boolean isInComBat) {
        this.isInComBat = isInComBat;
    }

    /**
     * Acts only on events with a noticeMsg while ctx is set and its Activity is not finishing. The
     * combat flag is checked here and again on the UI thread, since it may change before the post
     * runs.
     */
    private void showNoticeDialog(final MessageEvent event) {
        if (event != null && event.noticeMsg != null && ctx != null
                && !((Activity) ctx).isFinishing()) {
            if (isInComBat) {
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    {
                        if (isInComBat) {
                            return;
                        }
                        // Any dialog still showing is dismissed, so at most one notice is on
                        // screen.
                        if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                            mNoticeDialog.dismiss();
                        }
                        ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(ctx).inflate(
                                R.layout.layout_notice_dialog, null);
                        mNoticeDialog = new Dialog(ctx, R.style.Dialog);
                        mNoticeDialog.setContentView(mViewGroup);
                        ImageView iv_img = mViewGroup.findViewById(R.id.iv_img);
                        TextView tv_content = mViewGroup.findViewById(R.id.tv_content);
                        // 兼容 3:4 和 16:9
                        int width = DisplayUtil.getScreenWidth();
                        int height = DisplayUtil.getScreenHeight();
                        if (width > height) {
                            tv_content.setMaxWidth(height - DisplayUtil.dp2px(80));
                            tv_content.setMinWidth(height / 2);
                        } else {
                            tv_content.setMaxWidth(width - DisplayUtil.dp2px(180));
                            tv_content.setMinWidth(width / 2);
                        }
                        tv_content.setText(event.noticeMsg.content);
                        // The image is loaded only when a URL is present; otherwise iv_img keeps
                        // its layout default.
                        if(!TextUtils.isEmpty(event.noticeMsg.imgUrl)) {
                            SimpleImageLoader.getInstance().displayImage(iv_img, event.noticeMsg.imgUrl);
                        }
                        // FLAG_NOT_FOCUSABLE is held only around show() and the immersive call, and
                        // is cleared right after them.
                        mNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        mNoticeDialog.show();
                        WeGamersUtil.fullScreenImmersive(mNoticeDialog.getWindow().getDecorView());
                        mNoticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        // Tapping the body dismisses the dialog and opens targetUrl, passing the
                        // whole noticeMsg as JSON to the browser activity.
                        mViewGroup.findViewById(R.id.layout).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        mNoticeDialog.dismiss();
                                        if (WeGamersUtil.isTryWeGamersProcess()){
                                            BrowserWebActivityForProcess.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl, new Gson().toJson(event.noticeMsg));
                                        }else{
                                            BrowserWebActivity.startBrowserWebActivity(ctx,
                                                    event.noticeMsg.targetUrl, new Gson().toJson(event.noticeMsg));
                                        }
                                    }
                                });
                        // The close button only dismisses; no browser is opened.
                        mViewGroup.findViewById(R.id.iv_close).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        mNoticeDialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }

    }

    /**
     * 生命周期销毁
     */
    public void onDestroy() {
        // Does nothing if initialize never set ctx. Otherwise it stops the service, dismisses the
        // dialog and clears the singleton, so setSdkParams and initialize must be called again on
        // the next instance.
        if (ctx != null) {
            MLog.e(TAG, "onDestroy");
            if (WeGamersUtil.isTryWeGamersProcess()) {
                WeGamersServiceForProcess.stopService(ctx, new Intent(ctx, WeGamersServiceForProcess.class));
            } else {
                WeGamersService.stopService(ctx, new Intent(ctx, WeGamersService.class));
            }
            if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                mNoticeDialog.dismiss();
            }
            mNoticeDialog = null;
            mInstance = null;
        }
    }

    /**
     * 游戏启动浏览器，进入社区 <br>
     * 参见setSdkParams传参逻辑, 事件需要事先SDK初始化
     */
    public int startBrowser(Context context) {
        // Only the parameter check gates the launch; iRet is returned whether or not the browser
        // was started.
        int iRet = checkParams();
        if (iRet <= 0) {
            MLog.e("WeGamersSDK startBrowser start");
            if (WeGamersUtil.isTryWeGamersProcess()) {
                BrowserWebActivityForProcess.startBrowserWebActivity(context);
            } else {
                BrowserWebActivity.startBrowserWebActivity(context);
            }
        }
        return iRet;
    }

    /**
     * @param targetUrl    某个社区模块 或者 某个精品帖子
     */
    public int startBrowser(Context context, String targetUrl) {
        // Passes null where the notice dialog passes the serialized noticeMsg.
        int iRet = checkParams();
        if (iRet <= 0) {
            MLog.e("WeGamersSDK startBrowser2 start");
            if (WeGamersUtil.isTryWeGamersProcess()) {
                BrowserWebActivityForProcess.startBrowserWebActivity(context, targetUrl, null);
            } else {
                BrowserWebActivity.startBrowserWebActivity(context, targetUrl, null);
            }
        }
        return iRet;
    }

    /**
     * 参数设置检测 6000 游戏账号id为空 6001 sdkId为空 6004 params为空
     */
    private int checkParams() {
        // The first failing check wins: params with an empty account id and an empty sdkId return
        // 6000.
        int iRet = 0;
        if (mSdkParams == null) {
            MLog.e(TAG, "game params == null");
            iRet = 6004;
        } else if (TextUtils.isEmpty(mSdkParams.getGameAccountId())) {
            MLog.e(TAG, "game id == null");
            iRet = 6000;
        } else if (TextUtils.isEmpty(mSdkParams.getSdkId())) {
            MLog.e(TAG, "game sdkId == null");
            iRet = 6001;
        }
        return iRet;
    }

    /**
     * 初始化游戏游戏参数
     */
    public void setSdkParams(WeGamersSDKParams params) {
        // Stored without validation; each public call checks it through checkParams, so initialize
        // before this returns 6004.
        mSdkParams = params;
    }

}

package com;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.syvitia.castleclash.R;
import com.syvitia.sdk.payment.IGGRepayment;
import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.tsh.TSHUnreadMessageCountCallback;
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;
import com.syvitia.util.LogUtils;
import com.syvitia.util.backgroundcheck.IGGBaseApplication;

import java.util.Map;

/**
 * Static wrapper around the shared IGGTSHybrid instance.
 */
public class IGGTSHTicket {
    private static IGGTSHybrid mTSHybrid;
    private static Activity mActivity;
    private static Application mApp;

    /**
     * Must run before showTSHTicket, which uses mActivity and mTSHybrid without null checks.
     */
    public static void init(Activity activity){
        mActivity = activity;
        initTSH();
        IGGBaseApplication.onApplicationCreate(mActivity.getApplication());
    }

    private static  void initTSH() {
        // Exceptions are swallowed, so mTSHybrid can be left null or only partly configured.
        try {
            mTSHybrid = IGGTSHybrid.Companion.sharedInstance();
            mTSHybrid.setUnreadMessageCountCallback(new TSHUnreadMessageCountCallback() {
                @Override
                public void onResult(final int count) {
                    // The count goes to the game's GL thread (through the UI thread). Any count above
                    // zero turns the red state on, and zero turns it off.
                    if (null != mActivity) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("IGGTSHTicket","当前有未读消息："+count);
                                InvokeHelper.onTSHRedStateCallBack(count>0);
                            }
                        });
                    }
                }
            });
            mTSHybrid.setTSHCompactProxy(new IGGTSHCompactProxyCallBack());
            mTSHybrid.registerRepayment(new IGGRepayment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showTSHTicket() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous repayment is destroyed before a new IGGRepayment is registered,
                    // so each panel opening gets a fresh one.
                    if (mTSHybrid.getRepayment() != null) {
                        mTSHybrid.getRepayment().destroy();
                    }
                    mTSHybrid.registerRepayment(new IGGRepayment());
                    mTSHybrid.showPanel(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Once the SDK is up: the panel reads the player and the web SSO token through a fresh proxy. */
    public static void onConvertToGetSSOToken() {
        if (mTSHybrid != null) {
            mTSHybrid.setTSHCompactProxy(new IGGTSHCompactProxyCallBack());
        }
    }

    /** Deleting the account is asked for in the service panel; it has no page of its own here. */
    public static void onAccountDeletion() {
        showTSHTicket();
    }

    /** The panel here has no membership: the engine hears "not a member, nothing new". */
    public static void onShowPrimeMemberShip() {
        InvokeHelper.onPrimeMemberShipStateCallBack(false, false);
    }

    public static void FCMMessageReceived(final Application application,  final Map<String, String> data){
        try {
            // A push can arrive before init. In that case the hybrid is set up from the given
            // Application, and mActivity stays null, so unread counts are not forwarded.
            if(mTSHybrid == null){
                initTSH();
                IGGBaseApplication.onApplicationCreate(application);
            }
            // The proxy is set again on every message, even right after initTSH set it.
            mTSHybrid.setTSHCompactProxy(new IGGTSHCompactProxyCallBack());
            IGGTSHybirdNotificationConfig config = new IGGTSHybirdNotificationConfig();
            // Android 10 (Q) and later use push_icon as the small icon. Older versions use the
            // launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                config.setSmallIcon(R.drawable.push_icon);
            }else{
                config.setSmallIcon(R.drawable.ic_launcher);
            }
            config.setLargeIcon(R.drawable.ic_launcher);
            mTSHybrid.didReceiveRemoteNotifications(application, data, config);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs a prior initTSH. After this, init must run again before showTSHTicket.
     */
    public static void onTSHDestory(){
        mTSHybrid.destroy();
        mTSHybrid = null;
        mApp = null;
        mActivity = null;
    }
}

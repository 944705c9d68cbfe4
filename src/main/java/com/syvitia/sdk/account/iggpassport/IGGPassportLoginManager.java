package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.iggpassport.callback.IGGPassportLoginCallback;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginResult2;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportParamsDefaultProxy;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;

public class IGGPassportLoginManager {
    private static final String TAG = "IGGPassportLoginManager";
    /**
     * The two request codes choose the scenario in startLogin. The three result codes are what
     * IGGPassportWebViewActivity passes to setResult, and what onActivityResult branches on.
     */
    public static final int REQUEST_CODE_LOGIN = 16641;
    public static final int REQUEST_CODE_BINDING = 16642;
    public static final int RESULT_SUCCESS = 16897;
    public static final int RESULT_FAILED = 16898;
    public static final int RESULT_CLOSED = 16899;
    /**
     * Intent extra keys shared with IGGPassportWebViewActivity.setPassportResult, so both sides
     * must keep the same strings.
     */
    public static final String EXCEPTION_CODE_KEY = "KEY_EXCEPTION_CODE";
    public static final String TOKEN_KEY = "IGG_PASSPORT_TOKEN";
    /**
     * Sent as the version query parameter of the native deep link.
     */
    public static final int AUTH_VERSION = 1;

    /**
     * Upstream failure codes that onActivityResult maps to their own SDK codes: 1001 maps to
     * 114103 and 1002 maps to 114104.
     */
    public static final int ERROR_CODE_1001 = 1001;
    public static final int ERROR_CODE_1002 = 1002;

    /**
     * With the default Browser behavior, startLogin opens IGGPassportWebViewActivity.
     */
    private IGGPassportLoginBehavior loginBehavior = IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser;
    private IGGPassportLoginCallback callback;
    /**
     * Set in startLogin and compared in onActivityResult, so that only the flow started here is
     * handled.
     */
    private int requestCode;
    private boolean isForAudting = false;
    /**
     * Opaque dark grey in ARGB, used as the WebView header colour unless setHeaderBackground
     * changes it.
     */
    private int headerBackground = 0xff222222;

    public IGGPassportLoginManager() {
    }

    public void setLoginBehavior(IGGPassportLoginBehavior behavior) {
        this.loginBehavior = behavior;
    }

    public void setHeaderBackground(int background) {
        this.headerBackground = background;
    }

    public void setForAuditing(boolean isForAudting) {
        this.isForAudting = isForAudting;
    }

    /**
     * Stores the callback and request code first, because onActivityResult relies on both and may
     * run long after this method returns.
     */
    public void startLogin(int requestCode, Activity activity, IGGPassportLoginCallback callback) {
        this.callback = callback;
        this.requestCode = requestCode;

        // Defaults to Login, so an unknown request code only logs an error and still runs as a
        // login flow.
        IGGPassportScenario iggPassportScenario = IGGPassportScenario.IGGPassportScenarioLogin;
        if (REQUEST_CODE_LOGIN == requestCode) {
            // 根据场景生成参数
            iggPassportScenario = IGGPassportScenario.IGGPassportScenarioLogin;
        } else if (REQUEST_CODE_BINDING == requestCode) {
            iggPassportScenario = IGGPassportScenario.IGGPassportScenarioBinding;
        } else {
            Log.e(TAG, "unknown requestCode:" + requestCode);
        }

        if (loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser) {
            // The proxy carries the scenario number, audit flag and header colour through the
            // Intent, since the proxy interface is Serializable.
            IGGPassportWebViewActivity.start(activity, requestCode,
                                             new IGGPassportParamsDefaultProxy(iggPassportScenario.getScenario(), isForAudting, headerBackground));
        } else if (loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative) {
            // igg://igggameassistant/auth?scenario=...&gameid=...&secrekey=...&for_audting=...&version=1
            String url = "igg://igggameassistant/auth?" + "scenario=" + iggPassportScenario.getScenario()
                    + "&gameid=" + DRARIZO.sharedInstance().getGameId() + "&secrekey=" + DRARIZO.sharedInstance().getSecretKey()
                    + "&for_audting=" + (isForAudting ? 1 : 0)
                    + "&version=" + AUTH_VERSION;
            // The deep link holds the scenario number, the game ID and secret key from DRARIZO,
            // the audit flag as 1 or 0, and AUTH_VERSION.
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // startActivityForResult throws when no installed app handles the igg scheme. The
            // catch then reports 114106 at once, because no activity result will ever arrive.
            try {
                activity.startActivityForResult(it, requestCode);
            } catch (Exception e) {
                Log.w(TAG, "\u6ca1\u6709\u5339\u914d\u7684APP\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5", e);
                if (null != callback) {
                    IGGException exception = IGGException.exception("114106");
                    callback.onResult(IGGException.exception("114106").underlyingException(exception), null);
                }
            }
        } else {
            // For any other behavior nothing is launched, and the callback is never called.
            Log.w(TAG, "unknow behavior:" + loginBehavior);
        }
    }

    /**
     * Each path that has a callback delivers exactly one onResult; a successful result carries the
     * token, and every failure passes null as the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Falls back to an empty Bundle, so the getString calls below return null instead of
        // failing when the Intent or its extras are missing.
        Bundle bundle = (data == null) ? null : data.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (requestCode != this.requestCode) {
            return;
        }

        if (RESULT_SUCCESS == resultCode) {
            // The token is null if the extra is absent, and it is still delivered as a success.
            String token = bundle.getString(IGGPassportLoginManager.TOKEN_KEY);

            IGGPassportLoginResult2 result = new IGGPassportLoginResult2();
            result.setToken(token);

            if (null != callback) {
                callback.onResult(IGGException.noneException(), result);
            }
        } else if (RESULT_FAILED == resultCode) {
            // Worked mapping: a missing or non-numeric code parses to 0 and gives 114101. A code
            // of "950" gives 114102, "1001" gives 114103 and "1002" gives 114104. A code of "1500"
            // gives 114105, and so do 900, 1000 and negative codes, which fall to the final else.
            // The raw code is always attached as the underlying exception.
            String exceptionCode = bundle.getString(IGGPassportLoginManager.EXCEPTION_CODE_KEY);
            IGGException exception = IGGException.exception(exceptionCode);
            int exceptionCodeInt = parseResultCode(exceptionCode);
            if (exceptionCodeInt == 0) {
                if (null != callback) {
                    callback.onResult(IGGException.exception("114101").underlyingException(exception), null);
                }
            } else if (900 < exceptionCodeInt && exceptionCodeInt < 1000) {
                if (null != callback) {
                    callback.onResult(IGGException.exception("114102").underlyingException(exception), null);
                }
            } else if (exceptionCodeInt > 1000) {
                if (exceptionCodeInt == ERROR_CODE_1001) {
                    if (null != callback) {
                        callback.onResult(IGGException.exception("114103").underlyingException(exception), null);
                    }
                } else {
                    String errorCode = (exceptionCodeInt == ERROR_CODE_1002) ? "114104" : "114105";
                    if (null != callback) {
                        callback.onResult(IGGException.exception(errorCode).underlyingException(exception), null);
                    }
                }
            } else {
                if (null != callback) {
                    callback.onResult(IGGException.exception("114105").underlyingException(exception), null);
                }
            }
        } else if (RESULT_CLOSED == resultCode) {
            if (null != callback){
                IGGException exception = IGGException.exception("114103");
                callback.onResult(IGGException.exception("114103").underlyingException(exception), null);
            }
        } else {
            if (null != callback){
                IGGException exception = IGGException.exception("114101");
                callback.onResult(IGGException.exception("114101").underlyingException(exception), null);
            }
        }
        // Cleared only after a matching result is handled. A later result with the same request
        // code goes through the branches with a null callback, so nothing is delivered.
        callback = null;
    }

    /**
     * Returns 0 when the string is null or not an integer; Integer.parseInt throws in both cases,
     * and the exception is caught. "abc" and "0" therefore both map to 0, which onActivityResult
     * treats as 114101.
     */
    public static int parseResultCode(String resultCode) {
        int code = 0;
        try {
            code = Integer.parseInt(resultCode);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return code;
    }
}

/*
 * Hosts the passport sign-in or binding page and reports its outcome to the starting activity
 * through setResult. start puts the params proxy into the Intent. onCreate reads the proxy back,
 * configures the WebView, picks the URL from the scenario and loads it with lower-cased headers.
 * The outcome comes from one of four sources: a navigation to the passport result URL, the
 * JavaScript bridge's closePanel, the close, back-bar or hardware back controls, or a load error
 * on the login page itself. Each path calls setPassportResult before the activity finishes, and
 * IGGPassportLoginManager.onActivityResult reads those extras.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class IGGPassportWebViewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "IGGPassportWebView";
    /**
     * Query parameter names read from the result URL; a code of "0" marks success.
     */
    public static final String RESULT_CODE_KEY = "code";
    public static final String MESSAGE_KEY = "msg";
    public static final String TOKEN_KEY = "token";
    public static final String SUCCESS_CODE = "0";

    private static final String PARAMS_PROXY_EXTRA = "passportParamsProxy";
    /**
     * Sent as the hide-terms value in the sign-in URL.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    private RelativeLayout backButton;
    private ProgressBar progressBar;
    private RelativeLayout headerLayout;

    private WebView webView;
    private ImageView backIcon;
    private TextView titleView;
    private ImageView closeIcon;

    private IIGGPassportParamsProxy paramsProxy;

    /**
     * The caller's activity receives the outcome in onActivityResult under the requestCode given
     * here.
     */
    public static void start(Activity activity, int requestCode, IIGGPassportParamsProxy paramsProxy) {
        Intent intent = new Intent(activity, IGGPassportWebViewActivity.class);
        intent.putExtra(PARAMS_PROXY_EXTRA, paramsProxy);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_igg_passport_webview);

        backButton = findViewById(R.id.rl_back);
        webView = findViewById(R.id.wv_auth_content);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        headerLayout = findViewById(R.id.rl_header);

        backIcon = findViewById(R.id.iv_back_content);
        titleView = findViewById(R.id.tv_title);
        closeIcon = findViewById(R.id.iv_close);
        titleView.setText("");
        // The back arrow starts disabled and without a listener; onPageFinished enables it once
        // the WebView has history.
        backIcon.setBackgroundResource(R.drawable.icon_back_disabled);

        // rl_back and iv_close both close the panel with RESULT_CLOSED, while iv_back_content
        // navigates WebView history.
        backButton.setOnClickListener(this);
        backIcon.setOnClickListener(null);
        closeIcon.setOnClickListener(this);

        // This activity must be launched through start, which always puts the proxy extra that
        // every later step reads.
        paramsProxy = (IIGGPassportParamsProxy) getIntent().getSerializableExtra(PARAMS_PROXY_EXTRA);
        headerLayout.setBackgroundColor(paramsProxy.getHeaderBackground());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Keeps saved passwords and form data out of the WebView for this page.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUserAgentString(paramsProxy.getUserAgent());
        // Exposes closePanel and setTitle to page scripts as IGGAccountBridge, but only on API 18
        // and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "IGGAccountBridge");
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at 100 and otherwise shows the current progress, so every new page
                // load shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    Log.e(TAG, "onReceivedError:" + error.toString());
                }

                // handleLoadError decides whether the failure ends the flow; most subresource
                // failures are ignored.
                handleLoadError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    Log.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }

                // HTTP error responses take the same path as network errors.
                handleLoadError(request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished:" + stripQuery(url));
                Log.d(TAG, "onPageFinished Title:" + view.getTitle());
                if (view.canGoBack()) {
                    Log.d(TAG, "onPageFinished canGoBack");
                    backIcon.setBackgroundResource(R.drawable.passport_back_bg);
                    backIcon.setOnClickListener(IGGPassportWebViewActivity.this);
                } else {
                    Log.d(TAG, "onPageFinished !canGoBack");
                    backIcon.setBackgroundResource(R.drawable.icon_back_disabled);
                    backIcon.setOnClickListener(null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, stripQuery(url));
                // Worked example: the query "code=0&token=abc&msg=ok" gives RESULT_SUCCESS with
                // token "abc". The query "code=1002&msg=x" gives RESULT_FAILED with code "1002",
                // which the manager maps to 114104. Unknown names are ignored, and a repeated name
                // keeps its last value.
                if (isPassportResultUrl(url)) {
                    URI uri = URI.create(url);
                    String query = uri.getQuery();
                    // If there is no query, no result is set here. The activity still finishes, so
                    // the caller receives RESULT_CANCELED, which the manager reports as 114101.
                    if (query != null) {
                        String[] parts = query.split("&");
                        try {
                            String codeValue = "";
                            String msgValue = "";
                            String tokenValue = "";
                            for (String part : parts) {
                                // A part without "=" makes index -1, so substring(0, -1) throws.
                                // The catch then reports RESULT_FAILED with 114101.
                                int index = part.indexOf("=");
                                String name = part.substring(0, index);
                                String value = part.substring(index + 1);
                                if (RESULT_CODE_KEY.equals(name)) {
                                    codeValue = value;
                                } else if (MESSAGE_KEY.equals(name)) {
                                    msgValue = value;
                                } else if (TOKEN_KEY.equals(name)) {
                                    tokenValue = value;
                                }
                            }

                            if (SUCCESS_CODE.equals(codeValue)) {
                                setPassportResult(IGGPassportLoginManager.RESULT_SUCCESS, codeValue, msgValue, tokenValue);
                            } else {
                                setPassportResult(IGGPassportLoginManager.RESULT_FAILED, codeValue, msgValue, tokenValue);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                            setPassportResult(IGGPassportLoginManager.RESULT_FAILED, "114101", "", "");
                        }
                    }

                    // Finishes whenever the URL is a result URL, whether or not parsing succeeded.
                    IGGPassportWebViewActivity.this.finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // For binding, the base URL is a format with two slots: the action and the time zone ID.
        // Login uses the auditing template, which adds a third slot for hide terms; for example,
        // an auditing build sends 1. An unknown scenario loads the unformatted base URL.
        String authURL = IGGURLHelper.getIGGPassportAuthURL();

        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = timeZone.getID();
        if (IGGPassportScenario.IGGPassportScenarioLogin.getScenario() == paramsProxy.getScenario()) {
            int hideTerms = paramsProxy.isForAuditing() ? TRUE : FALSE;
            authURL = String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", timeZoneId, hideTerms);
        } else if (IGGPassportScenario.IGGPassportScenarioBinding.getScenario() == paramsProxy.getScenario()) {
            authURL = String.format(authURL, "bind", timeZoneId);
        } else {
            Log.e(TAG, "unknown scenario:" + paramsProxy.getScenario());
        }

        Map<String, String> headMap = paramsProxy.getHeaders(authURL);
        // Keys are lower-cased with Locale.US, so keys that differ only in case collapse to one
        // entry, and the last key iterated wins.
        Map<String, String> lowerCaseMap = new HashMap<String, String>(headMap.size());
        Set<String> keys = headMap.keySet();
        for (String key : keys) {
            lowerCaseMap.put(key.toLowerCase(Locale.US), headMap.get(key));
        }

        webView.loadUrl(authURL,lowerCaseMap);
    }

    @JavascriptInterface
    public void closePanel() {
        setPassportResult(IGGPassportLoginManager.RESULT_CLOSED, "", "", "");
        finish();
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        Log.d(TAG, "setTitle(Javascript) Title:" + title);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
            }
        });
    }

    private void handleLoadError(WebResourceRequest request) {
        // Only a failed load of the login page ends the flow, and it reports RESULT_FAILED with
        // 114107.
        if (shouldIgnoreError(request)) {
            return;
        }

        setPassportResult(IGGPassportLoginManager.RESULT_FAILED, "114107", "", "");
        IGGPassportWebViewActivity.this.finish();
    }


    @SuppressLint("NewApi")
    private boolean shouldIgnoreError(WebResourceRequest request) {
        // 只处理登录页面本身的加载错误
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        if (TextUtils.isEmpty(request.getUrl().toString())) {
            return true;
        }

        if (!request.getUrl().toString().contains("embed/login/index")) {
            return true;
        }

        return false;
    }

    /**
     * Matches the result URL as a prefix that ends at a boundary. With result URL R, both "R" and
     * "R?code=0" match, and so does "R/x", but "Rx" does not. If R itself ends with "/", any URL
     * starting with R matches.
     */
    private static boolean isPassportResultUrl(String url) {
        String resultURL = IGGURLHelper.getIGGPassportResultURL();
        if (url == null || TextUtils.isEmpty(resultURL) || !url.startsWith(resultURL)) {
            return false;
        }
        if (url.length() == resultURL.length() || resultURL.endsWith("/")) {
            return true;
        }
        char next = url.charAt(resultURL.length());
        return next == '?' || next == '#' || next == '/';
    }

    // 日志中不输出 url 的查询参数（可能包含 token）
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }


    /**
     * Only records the result; each caller finishes separately, and a later call made before
     * finish replaces the earlier result.
     */
    private void setPassportResult(int resultCode, String exceptionCode, String message, String token) {
        Intent data = new Intent();
        data.putExtra(IGGPassportLoginManager.EXCEPTION_CODE_KEY, exceptionCode);
        data.putExtra(IGGPassportLoginManager.TOKEN_KEY, token);
        setResult(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back || id == R.id.iv_close) {
            setPassportResult(IGGPassportLoginManager.RESULT_CLOSED, "", "", "");
            finish();
        }

        if (id == R.id.iv_back_content) {
            webView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setPassportResult(IGGPassportLoginManager.RESULT_CLOSED, "", "", "");
        }
        return super.onKeyDown(keyCode, event);
    }
}

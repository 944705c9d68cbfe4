/*
 * Shows the page named by the "urlPath" intent extra in a WebView with margins, an exit button,
 * and a back button, and hands certain payment-related links to an external app. onCreate loads
 * the page, adding a header when the static flag from setMultidexLanguage is set, and installs
 * WebViewActivityClient. That client rewrites or intercepts navigation, clears the history once
 * after the first load, and hides the progress bar when loading ends or fails. m_pIsLoad is shared
 * between the client and the WebView's touch listener: touches are swallowed while it is true.
 * Intercepted links start an ACTION_VIEW intent from buildTargetIntent with one of two request
 * codes. Only the first request code gets a result dialog in onActivityResult.
 */
package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.castleclash_tw.CastleClash;
import com.syvitia.castleclash.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewActivity extends Activity {
    private WebView webView;
    private FrameLayout btnExit;
    private FrameLayout m_pBtnBack;
    private boolean m_pIsLoad = false;
    private boolean m_pIsNeedClearHistory;
    private ProgressBar m_pLoadBar = null;
    /**
     * Static, so it must be set before the activity is created. onCreate reads it to choose
     * between loading with or without m_UrlHeaders.
     */
    private static boolean m_IsMultidexLanguage;
    private final String PURCHARSETAG = "PurchaseLog";
    private final int M_APTOIDEREQUEST1 = 100001;
    private final int M_APTOIDEREQUEST2 = 200001;
    /**
     * Filled in onCreate with a single key/value pair. It is sent only when m_IsMultidexLanguage
     * is true.
     */
    private final Map<String, String> m_UrlHeaders = new HashMap<>();

    public static void setMultidexLanguage(boolean param) {
        m_IsMultidexLanguage = param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = findViewById(R.id.webview);
        m_pLoadBar = findViewById(R.id.loadbar);
        m_pLoadBar.setVisibility(View.VISIBLE);
        // Stays true until the page finishes or errors. Meanwhile the touch listener consumes
        // every touch on the WebView.
        m_pIsLoad = true;
        // Lets doUpdateVisitedHistory clear history exactly once, so the back stack starts at the
        // first loaded page.
        m_pIsNeedClearHistory = true;
        m_UrlHeaders.put(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;   // 屏幕高度（像素）
        int width = metric.widthPixels;     // 屏幕宽度（像素）

        //Set margin
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Margins are fractions of the screen. For example, on a 1920x1080 display they come to
        // left 53, top 64, right 55, bottom 56 pixels.
        webViewParams.setMargins(
                (int) (width * 0.028f),//left
                (int) (height * 0.060f),//top
                (int) (width * 0.029f),//right
                (int) (height * 0.052f)//bottom
        );
        webView.setLayoutParams(webViewParams);

        btnExit = findViewById(R.id.btnExit);
        m_pBtnBack = findViewById(R.id.btnBack);

        Intent intent = getIntent();
        String url = intent.getStringExtra("urlPath");
        if (m_IsMultidexLanguage) {
            webView.loadUrl(url, m_UrlHeaders);
        } else {
            webView.loadUrl(url);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        Log.d(GlobeSetting.TAG + PURCHARSETAG, CastleClash.getContext().getString(R.string.PurcharseError1));
        webView.setWebViewClient(new WebViewActivityClient());

        // Returning true consumes the event, so the page cannot be tapped or scrolled while
        // loading.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return m_pIsLoad;
            }
        });

        btnExit.setOnTouchListener(new BtnTouchListener());
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_pBtnBack.setOnTouchListener(new BtnTouchListener());
        // Hidden at start. onPageFinished shows it only when the WebView has history to go back
        // to.
        m_pBtnBack.setVisibility(View.INVISIBLE);
        m_pBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.goBack();
                }
            }
        });
    }

    private Intent buildTargetIntent(String uri) {
        Intent intentdetails = new Intent(Intent.ACTION_VIEW);
        intentdetails.setData(Uri.parse(uri));

        // Lists the activities that can handle the URI. The loop may pin the intent to one of two
        // package names.
        List<ResolveInfo> allDetailsActivities = getApplicationContext().getPackageManager().queryIntentActivities(intentdetails, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : allDetailsActivities) {
            ActivityInfo info = resolveInfo.activityInfo;
            // A match on this package stops the search at once. The other package is pinned but
            // the search continues, so this one wins when both are installed. With no match, no
            // package is set and the system picks a handler.
            if (info.packageName.equals("cm.aptoide.pt")) {
                intentdetails.setPackage(info.packageName);
                break;
            } else if (info.packageName.equals("com.appcoins.wallet")) {
                intentdetails.setPackage(info.packageName);
            }
        }

        return intentdetails;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the web history first. Only when none is left does the default handling
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only M_APTOIDEREQUEST1 produces a dialog. Results for M_APTOIDEREQUEST2 are ignored.
            if (requestCode == M_APTOIDEREQUEST1) {
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    // With no result data, no dialog is shown and the activity stays open.
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // If the intent carries no extras, this throws. The outer catch swallows
                        // it and no dialog appears.
                        int res = bundle.getInt("RESPONSE_CODE");
                        Log.d("onActivityResult ", new StringBuffer("res = ").append(res).toString());
                        String errText = "";
                        if (resultCode == RESULT_OK) {
                            errText = getString(R.string.IGGPaymentPaymentSucceeded);
                        } else {
                            errText = getString(R.string.IGGPaymentFailedToMakeAPurchase);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage(errText);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The activity closes only when the result was cancelled and
                                // RESPONSE_CODE is -1. Every other outcome keeps the page open.
                                if (resultCode == RESULT_CANCELED && res == -1) {
                                    finish();
                                }
                            }
                        });
                        builder.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class WebViewActivityClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //先去除有非法的地址
            try {
                if (!url.contains("outhttps://")) {
                    url = url.replace("//", "/");
                    url = url.replace("https:/", "https://").replace("http:/", "http://");

                    if (url.contains("store/apps/details?id=com.appcoins.wallet")) {
                        try{
                            Intent intentdetails = buildTargetIntent(url);
                            startActivityForResult(intentdetails, M_APTOIDEREQUEST2);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Returning true stops the WebView from loading the link itself, whether
                        // or not the external launch succeeded.
                        return true;
                    }

                    if (url.contains("https://apichain.catappult.io/transaction/inapp")) {
                        try{
                            Intent intent = buildTargetIntent(url);
                            startActivityForResult(intent, M_APTOIDEREQUEST1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    }

                    // Any other URL is left to the default WebViewClient, which lets the WebView
                    // load it.
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for URLs with the marker, or after an exception. Only the exact string
            // "about:blank;" is left to the WebView; anything else is loaded explicitly in this
            // view.
            if ("about:blank;".equalsIgnoreCase(url)) {
                return false;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The default handler cancels the load. The bar is then hidden and touches are allowed
            // again.
            super.onReceivedSslError(view, handler, error);
            m_pLoadBar.setVisibility(View.INVISIBLE);
            m_pIsLoad = false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean reload) {
            super.doUpdateVisitedHistory(view, url, reload);
            // Runs once, right after the first load, so the initial page becomes the bottom of the
            // history.
            if (m_pIsNeedClearHistory) {
                m_pIsNeedClearHistory = false;
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed resource ends the loading state the same way a finished page does, so the
            // user is not left blocked.
            m_pLoadBar.setVisibility(View.INVISIBLE);
            m_pIsLoad = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            m_pLoadBar.setVisibility(View.INVISIBLE);
            m_pIsLoad = false;
            // The back button appears only when there is web history to return to.
            m_pBtnBack.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Shrinks a button to 80% on press and restores it on release. Returning false lets the
     * button's click listener still fire.
     */
    private static class BtnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setScaleX(0.8f);
                view.setScaleY(0.8f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
            return false;
        }
    }
}

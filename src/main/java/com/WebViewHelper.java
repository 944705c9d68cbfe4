/*
 * Shows web pages in an overlay on top of the game activity and reports back when the overlay
 * closes or a login result page finishes. Init casts the given context to the activity, inflates
 * the webview layout once into a full-screen container on the content view, and fills the header
 * map. OpenWebView then posts to the UI thread to load a URL and show the overlay, and
 * CloseWebView blanks the page, hides it and calls InvokeHelper. All state sits in static fields
 * shared with the nested WebViewClient, which routes store links, non-web schemes and
 * page-finished events. m_pIsLoad gates touches on the page, and m_pNeedClearHistory gives each
 * opening an empty back stack.
 */
package com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.castleclash_tw.CastleClash;
import com.syvitia.castleclash.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({"NewApi", "InlinedApi"})
public class WebViewHelper{
    // Host activity; every view is built with it and UI work from other threads is posted through
    // its runOnUiThread.
    static private CastleClash 		GameInstance;
    static private RelativeLayout	m_webLayout;
    static private WebView 			m_webView;
    // While true, the web view's touch listener consumes every touch so the page ignores it;
    // onPageFinished and the error callbacks set it false, and OpenWebView and CloseWebView set it
    // true.
    static private boolean          m_pIsLoad;
    // Set by each OpenWebView and cleared by the first doUpdateVisitedHistory after it, which also
    // wipes the history so Back cannot reach pages from an earlier opening.
    static private boolean          m_pNeedClearHistory;
    static private FrameLayout      m_pLayoutContainer;
    static private FrameLayout      m_btnExit;
    static private FrameLayout      m_pBackBtn;
    static private boolean          m_IsInited;
    static private ProgressBar		m_pLoadBar;
    static private View m_pViewContainer;
    // Decides whether page loads carry m_UrlHeaders; only setMultidexLanguage changes it.
    static private boolean          m_IsMultidexLanguage;
    // Holds the one header added in Init; it is sent only by loadUrl calls made while
    // m_IsMultidexLanguage is true.
    private static final Map<String, String> m_UrlHeaders = new HashMap<String,String>();
    // Value after the mail key in the last opened URL, reset to empty on each OpenWebView and
    // passed to the login callback when a result page arrives.
    private static String m_pGmail = "";

    //call to init, set activity context
    public static void Init(Context activity)
    {
        // The cast throws if the context is not the game activity; Init must run before
        // OpenWebView, because m_IsInited stays false until loadWebLayout completes.
        GameInstance = (CastleClash)activity;
        loadWebLayout();
        m_UrlHeaders.put(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);
    }

    public static void setMultidexLanguage(boolean isMultidex) {
        m_IsMultidexLanguage = isMultidex;
    }

    private static void loadWebLayout() {
        try {
            // Inflated with a null parent, so the views are attached only when
            // getLayoutContainerOri adds the container below.
            m_pViewContainer = LayoutInflater.from(GameInstance).inflate(R.layout.webview,null);
            m_webView = m_pViewContainer.findViewById(R.id.webview);
            m_webView.setWebViewClient(new WebViewHelperClient());
            m_webView.setOnTouchListener(new View.OnTouchListener() {
                // Returning true consumes the event, so the page gets no touches while m_pIsLoad
                // is true.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //网页加载未完成禁用网页触摸
                    return m_pIsLoad;
                }
            });
            // Page scripts reach the annotated methods of the bridge through the JavaScript object
            // named webkit.
            m_webView.addJavascriptInterface(new JavaScriptInterface(GameInstance), "webkit");

            DisplayMetrics dm = new DisplayMetrics();
            GameInstance.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenHeight = dm.heightPixels;
            int screenWidth = dm.widthPixels;

            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Margins are screen fractions in pixels, truncated; on a 1920x1080 screen they come
            // to left 53, top 64, right 55 and bottom 56.
            lparams.setMargins((int)(screenWidth * 0.028f)
                    , (int)(screenHeight * 0.06f)
                    , (int)(screenWidth * 0.029f)
                    ,(int)(screenHeight * 0.052f));
            m_webView.setLayoutParams(lparams);

            m_pLoadBar = m_pViewContainer.findViewById(R.id.loadbar);
            m_pLoadBar.setVisibility(View.VISIBLE);

            m_btnExit = m_pViewContainer.findViewById(R.id.btnExit);
            // The touch listener only scales the button and returns false, so the click listener
            // below still gets the click.
            m_btnExit.setOnTouchListener(new WebViewHelper.BtnTouchListener());
            m_btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseWebView();
                }
            });

            m_pBackBtn = m_pViewContainer.findViewById(R.id.btnBack);
            m_pBackBtn.setOnTouchListener(new WebViewHelper.BtnTouchListener());
            m_pBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back in the web history instead of closing; onPageFinished shows this
                    // button only when there is history to go back to.
                    CanGoBack();
                }
            });

            // The container stays attached and hidden; later openings and closings only toggle its
            // visibility.
            getLayoutContainerOri().addView(m_pViewContainer);
            m_pViewContainer.setVisibility(View.GONE);

            // Reached only when every step above succeeded; any exception is logged and leaves the
            // helper uninitialised, so OpenWebView refuses to run.
            m_IsInited = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(GlobeSetting.TAG, e.toString());
        }
    }

    public static boolean getWebViewInitState() {
        return m_IsInited;
    }

    private static void createWebView()
    {
        try {

            m_webView = new WebView(GameInstance);
            m_webView.destroy();
            m_webView = null;

            //add webView
            m_webLayout = new RelativeLayout(GameInstance);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(dip2px(GameInstance , 5) , 0 , dip2px(GameInstance , 5) , 0);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            m_webLayout.setLayoutParams(lp);
            m_webLayout.setBackgroundResource(R.drawable.webview_bg);
            //add exit btn
            int btnWidth = dip2px(GameInstance , 46);
            int btnHeight = btnWidth;
            ViewGroup.MarginLayoutParams lp2 = new ViewGroup.MarginLayoutParams(btnWidth, btnHeight);
            lp2.setMargins(0, dip2px(GameInstance , 8), dip2px(GameInstance , 10) ,0);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(lp2);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            m_btnExit = new FrameLayout(GameInstance);
            m_btnExit.setLayoutParams(lp3);
            m_btnExit.setBackgroundResource(R.drawable.exit_btn);

            m_webLayout.addView(m_btnExit, lp3);

            m_btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseWebView();
                }
            });

            GameInstance.addContentView(m_webLayout,
                    //window layout
                    lp);

            //hidden by default
            m_webLayout.setVisibility(View.GONE);

            m_IsInited = true;

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

	// Returns true as soon as the work is posted to the UI thread, before any page loads; false
	// means Init never finished.
	public static boolean OpenWebView(final String urlPath)
	{
		if(!m_IsInited) return false;
        Log.d(GlobeSetting.TAG, urlPath);
        GameInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared each time so a login result cannot pick up the value of an earlier
                // opening.
                m_pGmail = "";

                // Store links are never shown in the overlay; they close it and open the store
                // instead.
                if (urlPath != null && urlPath.startsWith("market://details")) {
                    try {
                        onRecommondappClicked(urlPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Everything from the key to the end of the URL becomes the value, so a URL ending
                // in the key followed by abc gives abc.
                if (urlPath.contains("gmail=")) {
                    m_pGmail = urlPath.substring(urlPath.indexOf("gmail="));
                    m_pGmail = m_pGmail.replace("gmail=", "");
                }

                WebSettings webSettings = m_webView.getSettings();
                // JavaScript and DOM storage are switched on for every page the overlay shows.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                m_pViewContainer.requestFocus();

                if (m_IsMultidexLanguage) {
                    m_webView.loadUrl(urlPath, m_UrlHeaders);
                } else {
                    m_webView.loadUrl(urlPath);
                }

                // Before the overlay appears, Back is hidden until onPageFinished decides, the
                // load bar is shown, touches are blocked and the history is flagged for clearing.
                m_pBackBtn.setVisibility(View.INVISIBLE);
                m_pLoadBar.setVisibility(View.VISIBLE);
                m_pIsLoad = true;
                m_pNeedClearHistory = true;
                m_pViewContainer.setVisibility(View.VISIBLE);
            }
        });

        return true;
	}

    private static int getRespStatus(String url){
        int code = -1;
        try {
            HttpHead httpHead = new HttpHead(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpHead);
            return response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    // Closes the overlay, which also fires the close callback, then opens the URL as a view intent
    // limited to the package com.android.vending in a new task; if that fails, the exception is
    // only printed.
    private static void onRecommondappClicked(String url) {
        try {
            CloseWebView();
            Uri adsUrl = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, adsUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            GameInstance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The id runs from its key to the next ampersand or the URL's end, and the token runs to the
    // URL's end; e.g. "...result.html?user_id=42&access_token=abc" gives id 42 and token abc. If
    // either key is missing, nothing is reported.
    private static void onDealGoogleChangeResult(String url) {
        int pStart = url.indexOf("user_id=");
        int tStart = url.indexOf("access_token=");
        if (pStart < 0 || tStart < 0) return;
        int pEnd = url.indexOf("&", pStart);
        String pUserid = url.substring(pStart, pEnd < 0 ? url.length() : pEnd);
        pUserid = pUserid.replace("user_id=", "");
        String pToken = url.substring(tStart);
        pToken = pToken.replace("access_token=", "");
        // Type code 2 and the stored mail value go to the login callback together with the id and
        // token.
        InvokeHelper.onLoginResultByThirdCallBack(pUserid, pToken, 2, m_pGmail);
    }


    // Routes navigations inside the overlay and keeps the load bar, touch gate, Back button and
    // close handling in step with page events.
    private static class WebViewHelperClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the exact string about:blank; with its semicolon, compared ignoring case, is
            // left to the WebView unchanged.
            if ("about:blank;".equalsIgnoreCase(url)) {
                return false;
            } else if (url != null && url.startsWith("market://details")) {
                try {
                    onRecommondappClicked(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After opening the store it returns false and leaves the URL to the WebView,
                // whose onPageStarted below also redirects market links.
                return false;
            } else if (m_IsMultidexLanguage) {
                    // Every other URL is loaded again by hand so the headers travel with it,
                    // because a plain navigation would not carry them; returning true stops the
                    // WebView's own load.
                    view.loadUrl(url, m_UrlHeaders);
                } else {
                    shouldOverrideUrlLoadingInner(view, url);
                }
                return true;
            }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A null request or URL turns into an empty string, which the inner check ignores, so
            // the decision falls to the base class.
            String url = (request != null && request.getUrl() != null) ? request.getUrl().toString() : "";
            Log.d("TAG", "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
            if (shouldOverrideUrlLoadingInner(view, url)) return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Schemes the WebView loads itself; any other scheme is handed to the system.
         */
        private List<String> HTTP_SCHEMES = Arrays.asList("http", "https");

        public boolean shouldOverrideUrlLoadingInner(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    // bank payment apps
                    if ("sberpay".equals(uri.getScheme()) || "tinkoffbank".equals(uri.getScheme())) {
                        try {
                            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                if (GameInstance.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    GameInstance.startActivity(Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME));
                                    return true;
                                } else {
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    if (!TextUtils.isEmpty(fallbackUrl)) {
                                        if (fallbackUrl.startsWith("market://")) {
                                            startAppMarketWithUrl(GameInstance, fallbackUrl, false);
                                        } else {
                                            view.loadUrl(fallbackUrl);
                                        }
                                        return true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A URL such as tel:123 goes to startUrl and returns true; http and https URLs
                    // are loaded into the view and the method returns false.
                    if (!HTTP_SCHEMES.contains(uri.getScheme())) {
                        startUrl(GameInstance, url, true);
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                }
            }
            return false;
        }

        /**
         * Opens the URL with ACTION_VIEW; with a null context or an empty URL it does nothing, and
         * a failed start is swallowed.
         */
        public static void startUrl(Context ctx, String url, boolean newTask) {
            try {
                if (ctx != null && !TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            } catch (Exception e) {
            }
        }

        /**
         * True when one of the activities matching the intent belongs to packageName; an empty
         * match list gives false.
         */
        public static boolean hasActivity(Context ctx, Intent intent, String packageName) {
            List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo app : apps) {
                if (app.activityInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Limits the intent to the store package when that package can handle it or when forced;
         * if the start throws, it retries through startUrl without the package limit.
         */
        public static void startAppMarketWithUrl(Context ctx, String url, boolean forceUsingGoogleMarket) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (forceUsingGoogleMarket || hasActivity(ctx, intent, "com.android.vending")) {
                    intent.setPackage("com.android.vending");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                try {
                    startUrl(ctx, url, true);
                } catch (Exception e1) {
                }
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The first history update after an OpenWebView clears the back stack, so the newly
            // loaded page becomes the oldest entry.
            super.doUpdateVisitedHistory(view, url, isReload);
            if (m_pNeedClearHistory) {
                m_pNeedClearHistory = false;
                view.clearHistory();
            }

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On API 23 and later this fires for failed subresources too; any failure hides the
            // load bar and gives touch back to the page.
            super.onReceivedError(view, request, error);
            m_pLoadBar.setVisibility(View.INVISIBLE);
            m_pIsLoad = false;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the load; the bar is then hidden and touch
            // re-enabled as for other errors.
            super.onReceivedSslError(view, handler, error);
            m_pLoadBar.setVisibility(View.INVISIBLE);
            m_pIsLoad = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Market links reached by redirect are caught here as well and sent to the store
            // without calling the base class.
            if (url != null && url.startsWith("market://details")) {
                try {
                    onRecommondappClicked(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            m_pLoadBar.setVisibility(View.INVISIBLE);
            m_pIsLoad = false;

            // Back is shown only when the web history has an entry to return to.
            m_pBackBtn.setVisibility(m_webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);

            // A result.html page ends a login flow: the id and token are read from its URL before
            // the overlay closes.
            if (url != null && url.contains("result.html")) {
                onDealGoogleChangeResult(url);
                CloseWebView();
            }

            // A close.html page closes the overlay.
            if (url != null && url.contains("close.html")) {
                CloseWebView();
            }

        }

    }

    // Bridge object exposed to page scripts as webkit.
    public static class JavaScriptInterface {
        Context context;

        JavaScriptInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void gmoCloseScreen() {
            Log.d("TAG", "==vn=====gmoCloseScreen");
            // Bridge methods run on a WebView background thread, so closing is posted to the UI
            // thread because CloseWebView touches views.
            GameInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CloseWebView();
                }
            });
        }
    }

    // Creates the full-screen container once and adds it to android.R.id.content; later calls
    // return the same instance.
    private static FrameLayout getLayoutContainerOri() {
        if (m_pLayoutContainer == null) {
            m_pLayoutContainer = new FrameLayout(GameInstance);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(		//window layout
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            m_pLayoutContainer.setLayoutParams(lp);

            ViewGroup contentView = GameInstance.findViewById(android.R.id.content);
            contentView.addView(m_pLayoutContainer);

        }
        return m_pLayoutContainer;
    }

	// Must run on the UI thread. Loading about:blank replaces the current page, m_pIsLoad stays
	// true so touches stay blocked until the next page finishes, and InvokeHelper is told on every
	// close, including store redirects and result pages.
	public static void CloseWebView() {

        m_webView.clearView();
        m_webView.loadUrl("about:blank");

        m_pIsLoad = true;
		m_pViewContainer.setVisibility(View.GONE);

		//回调关闭消息
        InvokeHelper.WebColosedCallBack();
	}

	public static boolean CanGoBack() {
	    // Steps back only while the overlay is visible; returns false when it is hidden or the web
	    // view is null.
	    if(m_webView !=null && m_pViewContainer.getVisibility() == View.VISIBLE) {
            m_webView.goBack();
            return true;
        }
        return false;
	}

    // Press feedback: shrinks a button to 80% on ACTION_DOWN and restores it on ACTION_UP,
    // returning false so clicks still fire.
    private static class BtnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setScaleX(0.8f);
                v.setScaleY(0.8f);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
            }
            return false;
        }
    }

    // Rounds half up for positive values; at density 2.0, 46dp gives 92.5 and then 92 pixels.
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Inverse of dip2px with the same rounding; at density 2.0, 92 pixels gives 46.5 and then
    // 46dp.
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}

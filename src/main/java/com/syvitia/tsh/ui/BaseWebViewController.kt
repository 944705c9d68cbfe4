/*
 * Hosts a WebView support screen in an Activity whose subclasses supply the widgets through the
 * abstract find and create methods. initViews wires those widgets, configures the WebView and its
 * clients, then parses the launching Intent into a TSHType and calls loadPage. loadPage asks the
 * compact proxy for a web SSO token asynchronously and, in the callback, builds the URL for that
 * type and loads it with the shared headers. Page, error and progress callbacks drive the back
 * button, error layout and progress bar, and on OnePlus devices a keyboard detector feeds
 * onVisibilityChanged, which shrinks the root layout. initViews has to run before back presses or
 * clicks, since those read the fields it sets.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.utils.KeyboardStatusDetector
import com.syvitia.tsh.utils.KeyboardVisibilityListener
import com.ts.photoselector.util.ImageLoaderHelper
import app.tsh.dialog.JsBridge
import tsh.support.util.SessionCookies
import tsh.support.util.SsoWebHelper
import tsh.support.util.SupportConfig
import tsh.support.util.UserAgentBuilder

/**
 * initViews calls each abstract find or create method once, except findRootView2, which
 * onVisibilityChanged calls again on every keyboard change.
 */
abstract class BaseWebViewController() : Activity(), View.OnClickListener, KeyboardVisibilityListener {

    /**
     * All view fields stay null until initViews assigns them.
     */
    var webView: WebView? = null
    var progressBar: ProgressBar? = null
    var closeView: View? = null
    var backView: View? = null
    var loadingView: View? = null
    var reloadButton: Button? = null
    var errorLayout: RelativeLayout? = null
    var titleText: TextView? = null

    /**
     * Set from the Intent by initViews and onNewIntent; the reload button loads this same type
     * again.
     */
    private var currentType: TSHType? = null

    /**
     * Updated in onPageFinished, so it holds the last fully loaded URL and stays null until the
     * first page finishes.
     */
    private var currentUrl: String? = null
    /**
     * Assigned only when parseType sees a non-empty SHOW_TICKET_DETAIL extra, otherwise it keeps
     * its earlier value; buildDetailUrl receives it.
     */
    var ticketDetailId: String? = null

    private var keyboardDetector = KeyboardStatusDetector()

    /**
     * Sent with every loadUrl call in loadPage; filled once in initViews.
     */
    private val headers: HashMap<String, String> = HashMap()

    /**
     * Starts true, so the keyboard-visible branch of onVisibilityChanged adds no margin until a
     * hidden event has set this to false.
     */
    private var layoutAdjusted = true

    /**
     * Used after onNewIntent has replaced the Intent: it parses the type again and reloads the
     * page.
     */
    private fun resolveTypeFromIntent() {
        this.currentType = parseType(true, this.intent)
        loadPage(this.currentType)
    }

    /**
     * Returns false when no page has finished loading yet, because currentUrl is then null.
     */
    private fun isCsTicketUrl() = currentUrl?.contains("cs-ticket") ?: false

    abstract fun findErrorLayout(): RelativeLayout

    abstract fun findReloadButton(): Button

    abstract fun findCloseView(): View

    abstract fun findBackView(): View

    abstract fun findLoadingView():View

    abstract fun findRootView2(): RelativeLayout

    abstract fun findProgressBar():ProgressBar

    abstract fun createWebView(): WebView

    abstract fun findTitleText(): TextView

    abstract fun isLoggedIn(): Boolean

    abstract fun closeTicketView()

    abstract fun backToTicketList()

    fun initViews() {
        headers["X-IGG-TICKET-HYBRID"] = "1"

        webView = createWebView()
        progressBar = findProgressBar()

        errorLayout = this.findErrorLayout()
        errorLayout?.visibility = View.GONE
        reloadButton = this.findReloadButton()
        reloadButton?.setOnClickListener(this)

        closeView = this.findCloseView()
        closeView?.setOnClickListener(this)

        backView = this.findBackView()
        backView?.setOnClickListener(this)
        backView?.visibility = View.INVISIBLE

        loadingView = this.findLoadingView()

        titleText = this.findTitleText()

        // Without a WebView, settings, clients and the first load are all skipped, and currentType
        // stays unset.
        if (webView == null) {
            return
        }

        ImageLoaderHelper.initImageLoader(this)
        SsoWebHelper.init(this)
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.savePassword = false
        webSettings.domStorageEnabled = true
        webSettings.saveFormData = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        val userAgentCommentVersionName =
            IGGTSHybrid.sharedInstance().version.userAgentCommentVersionName
        // The user agent is built from the hybrid SDK's version name rather than the WebView
        // default.
        webSettings.userAgentString =
            UserAgentBuilder.build(this, userAgentCommentVersionName)
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(TAG, "url:$url")
                // Recorded for isCsTicketUrl, which decides how back navigation is handled.
                currentUrl = url
                Log.i(TAG, "MODEL:" + Build.MODEL)
                Log.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                // On OnePlus devices the layout is resized by hand when the keyboard shows
                if (TextUtils.equals("OnePlus", Build.MANUFACTURER)) {
                    keyboardDetector.setVisibilityListener(this@BaseWebViewController)
                    keyboardDetector.registerActivity(this@BaseWebViewController)
                }
                // The WebView cookie for the finished URL is copied into SessionCookies under the
                // session key; a null cookie is only logged.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (cookie != null) {
                    SessionCookies.saveCookie(
                        applicationContext,
                        SessionCookies.sessionKey,
                        cookie
                    )
                    Log.i(TAG, "cookie saved")
                } else {
                    Log.w(TAG, "cookie is null,please check it.")
                }
                // The back button is shown and clickable only while the WebView has history;
                // without history its listener is removed, so taps on it do nothing.
                if (view != null) {
                    if (view.canGoBack()) {
                        Log.i(TAG, "it.canGoBack()")
                        backView?.visibility = View.VISIBLE
                        backView?.setOnClickListener(this@BaseWebViewController)
                    } else {
                        Log.i(TAG, "!it.canGoBack()")
                        backView?.visibility = View.INVISIBLE
                        backView?.setOnClickListener(null)
                    }
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures swap the page for about:blank and show the error
                // layout; failed images or scripts are ignored.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showError()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                // Only logs; the default handling decides whether the WebView itself loads the
                // URL.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar hides; any lower value shows it again and sets its progress, so a
                // new load after a finished one brings it back.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar?.visibility == View.GONE) {
                        progressBar?.visibility = View.VISIBLE
                    }
                    progressBar?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                Log.d(TAG, "console msg:${message?.message()}")
                return super.onConsoleMessage(message)
            }

            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
                Log.d(TAG, "console msg: $message")
                super.onConsoleMessage(message, lineNumber, sourceID)
            }
        }

        //parse intent type first use activity current type
        currentType = parseType(true, this.intent)
        loadPage(currentType)
    }

    fun showError() {
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    /**
     * With history on a URL containing cs-ticket, control goes to backToTicketList without calling
     * goBack; with history on any other URL the WebView goes back; with no history the Activity's
     * default back handling runs.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack() && isCsTicketUrl()) {
            backToTicketList()
            return
        }
        if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Close runs the subclass hook first, then finishes this Activity.
        if (v === closeView) {
            closeTicketView()
            finish()
        }
        if (v === backView) {
            Log.d(TAG, "v == back")
            if (isCsTicketUrl()) {
                backToTicketList()
            } else {
                webView!!.goBack()
            }
        }
        // Reload fetches a fresh token and rebuilds the URL for the current type.
        if (v === reloadButton) {
            loadPage(currentType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the detector, which is registered only on OnePlus devices after a page
        // finishes.
        keyboardDetector.destory()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent has to come first, because resolveTypeFromIntent reads this.intent.
        setIntent(intent)
        resolveTypeFromIntent()
    }

    /**
     * @param openView only used for logging
     */
    open fun parseType(openView: Boolean, intent: Intent?): TSHType {
        // Extras are checked in a fixed order: SHOW_TICKETS_LIST, then SHOW_REPAYMENT, then
        // SHOW_TICKET_DETAIL. With both list and repayment set, the result is LIST. A null Intent
        // or no matching extras gives TICKETS.
        val value = intent?.getStringExtra("SHOW_TICKETS_LIST")
        Log.d(TAG, "parseIntent openView:$openView value:$value")
        if (!TextUtils.isEmpty(value)) {
            return TSHType.LIST
    }
        val repayment = intent?.getStringExtra("SHOW_REPAYMENT")
        Log.d(TAG, "parseIntent openView:$openView value:$repayment")
        if (!TextUtils.isEmpty(repayment)) {
            return TSHType.REPAYMENT
        }
        val ticketDetail = intent?.getStringExtra("SHOW_TICKET_DETAIL")
        Log.d(TAG, "parseIntent openView:$openView value:$ticketDetail")
        if (!TextUtils.isEmpty(ticketDetail)) {
            // This can be null if the Intent has the detail flag but no TICKET_DETAIL_ID extra.
            ticketDetailId = intent?.getStringExtra("TICKET_DETAIL_ID")
            Log.d(TAG, "TICKET_DETAIL:$ticketDetailId")
            return TSHType.TICKET_DETAIL
                }
        return TSHType.TICKETS
              }

    fun loadPage(type: TSHType?) {

        // gameId is null when no proxy is set; in that case the safe call below never requests a
        // token, so the loading view stays visible and nothing loads.
        val tshCompactProxy = TSHCompactProxyManager.sharedInstance().tshCompactProxy
        val gameId = tshCompactProxy?.gameId ?: null
        loadingView?.visibility=View.VISIBLE
            TSHCompactProxyManager.sharedInstance().tshCompactProxy?.getSSOTokenForWeb(object :
                IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {
                // A token error is only logged: the URL is still built and loaded with whatever
                // token arrived, which may be null.
                override fun onComplete(iggException: IGGException, iggToken: String?) {
                    loadingView?.visibility=View.GONE
                    if (iggException.isOccurred) {
                        Log.e(TAG, "get web sso token error." + iggException.code)
                    }
                    // The else branch covers REPAYMENT and also a null type.
                    val url = when {
                        TSHType.TICKETS == type -> {
                            SupportConfig.buildGameServiceUrl(
                                this@BaseWebViewController,
                                gameId, iggToken, isLoggedIn()
                            )
        }
                        TSHType.LIST == type -> {
                            SupportConfig.buildListUrl(
                                this@BaseWebViewController,
                                gameId, iggToken, isLoggedIn()
                            )
    }
                        TSHType.TICKET_DETAIL == type -> {
                            SupportConfig.buildDetailUrl(
                                this@BaseWebViewController,
                                gameId, iggToken, isLoggedIn(), ticketDetailId
                            )
                        }
                        else -> {
                            SupportConfig.buildRepaymentUrl(
                                this@BaseWebViewController,
                                gameId, iggToken, isLoggedIn()
                            )
                        }
                    }
                    Log.d(TAG, "web url:$url")
                    // Hides the error layout left over from a failed load before the new URL
                    // starts.
                    showWebView()
                    webView?.loadUrl(url, headers)

    }
            })

    }

    fun registerJsHandler(handler: JsBridge) {
        // On API 17 and lower no interface is added, so the handler is never reachable from page
        // script there. Otherwise it is exposed under the name from methodName().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
        }

    override fun onVisibilityChanged(
        keyboardVisible: Boolean,
        rootViewHeight: Int,
        imeHeight: Int
    ) {
        Log.w(TAG, "onVisibilityChanged:" + keyboardVisible)

        // When the keyboard hides, the root goes back to full size with no margin and the next
        // keyboard-shown event is allowed to adjust it.
        if (!keyboardVisible) {
            layoutAdjusted = false
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            findRootView2().layoutParams = params
        } else {
            Log.w(TAG, "findRootView().bottom:" + findRootView2().bottom)
            Log.w(TAG, "findRootView().rootViewHeight:" + rootViewHeight)
            Log.w(TAG, "findRootView().imeHeight:" + imeHeight)
            // The margin is applied only when it is allowed and the root still reaches the full
            // height. Example: rootViewHeight 2000, bottom 2000, imeHeight 800 gives a bottom
            // margin of 800, so content ends at 1200, the newBottom that is logged.
            if (layoutAdjusted == false && findRootView2().bottom == rootViewHeight) {
                val newBottom = findRootView2().bottom - imeHeight

                Log.w(TAG, "findRootView().newBottom:" + newBottom)

                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                params.setMargins(
                    0,
                    0,
                    0,
                    imeHeight
                )
                findRootView2().layoutParams = params
            }
        }
    }

    companion object {

        /**
         * Tag used by every log call in this class.
         */
        var TAG = "BaseWebViewController"
    }

}

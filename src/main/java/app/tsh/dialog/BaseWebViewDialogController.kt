/*
 * Shows a web page inside a full-screen dialog, with subclasses supplying every view through the
 * create factories and reacting to close and back events. The order of use is: setType,
 * setTicketUrl and attachHostActivity first, then initViews. initViews wires click listeners,
 * configures the WebView and its clients, calls setupViews and then loadTicketPage. loadTicketPage
 * requests an SSO token asynchronously, and SsoTokenCallback builds the URL for the chosen type on
 * the host activity's UI thread and loads it with extraHeaders. Each finished page updates
 * currentUrl, the saved session cookie and the back button.
 */
package app.tsh.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.ts.photoselector.util.ImageLoaderHelper

import tsh.support.util.SessionCookies
import tsh.support.util.SsoWebHelper
import tsh.support.util.SupportConfig
import tsh.support.util.UserAgentBuilder

abstract class BaseWebViewDialogController : Dialog, View.OnClickListener {
    /**
     * When left null, SsoTokenCallback falls through to its last branch and loads the repayment
     * URL.
     */
    private var tshType: TSHType? = null
    /**
     * Read only when the type is TICKET_DETAIL, where it is passed to
     * SupportConfig.buildDetailUrl.
     */
    private var url: String? = null
    /**
     * SsoTokenCallback posts its work through this activity, so if it is null the token result is
     * dropped and loadingView stays visible.
     */
    var hostActivity: Activity? = null

    var closeView: View? = null
    var reloadButton: Button? = null
    var webView: WebView? = null
    var progressBar: ProgressBar? = null
    var errorLayout: RelativeLayout? = null
    var loadingView: View? = null
    var backButton: View? = null
    /**
     * Set in onPageFinished, so it holds the last fully loaded URL, not the one currently loading.
     */
    private var currentUrl: String? = null
    var titleView: TextView? = null
    /**
     * Filled in initViews and sent with every loadUrl issued by SsoTokenCallback.
     */
    private val extraHeaders = HashMap<String, String>()


    /**
     * Uses the FullScreen theme unless a caller passes its own style.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener)

    abstract fun isLoggedIn() : Boolean
    abstract fun createWebView(): WebView?
    abstract fun createReloadButton(): Button?
    abstract fun createLoadingView(): View?
    abstract fun createBackButton(): View?
    abstract fun createCloseView(): View?
    abstract fun createTitleView(): TextView?
    abstract fun createProgressBar(): ProgressBar?
    abstract fun createErrorLayout(): RelativeLayout?
    abstract fun createContentLayout(): RelativeLayout?
    abstract fun setupViews()
    abstract fun onClosed()
    abstract fun onTicketBack()
    abstract fun onCloseClicked()

    /**
     * Returns false until the first page finishes, because currentUrl starts as null.
     */
    private fun isCsTicketUrl() :Boolean {
        currentUrl?.apply {
            if (contains("cs-ticket")) return true
        }
        return false
    }

    fun initViews() {
        // The header is sent with every page load from SsoTokenCallback.
        extraHeaders["X-IGG-TICKET-HYBRID"] = "1" //ticket flag

        webView = createWebView()
        progressBar = createProgressBar()
        errorLayout = createErrorLayout()
        // Stays hidden until a main-frame load error calls showErrorView.
        errorLayout?.visibility = View.GONE

        reloadButton = createReloadButton()
        reloadButton?.setOnClickListener(this)

        closeView = createCloseView()
        closeView?.setOnClickListener(this)

        backButton = createBackButton()
        backButton?.setOnClickListener(this)
        // Uses INVISIBLE rather than GONE so the header keeps its layout; onPageFinished toggles
        // it once history exists.
        backButton?.visibility = View.INVISIBLE

        loadingView = createLoadingView()
        titleView = createTitleView()
        // Without a WebView the rest of setup is skipped, including setupViews and the first page
        // load.
        webView ?: return

        ImageLoaderHelper.initImageLoader(context)
        SsoWebHelper.init(context)
        webView!!.settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above this allows some HTTP content on HTTPS pages.
            webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView!!.settings.savePassword = false
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.saveFormData = false
        webView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView!!.settings.userAgentString = UserAgentBuilder.build(context, IGGTSHybrid.sharedInstance().version.userAgentCommentVersionName)

        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(tag, "url:" + url)
                currentUrl = url
                Log.i(tag, "MODEL:" + Build.MODEL)
                Log.i(tag, "MANUFACTURER:" + Build.MANUFACTURER)
                // The cookie string for the finished URL is stored under
                // SessionCookies.sessionKey; a page with no cookies only logs a warning.
                var cookies = CookieManager.getInstance().getCookie(url)
                if (null != cookies) {
                    SessionCookies.saveCookie(context.applicationContext, SessionCookies.sessionKey, cookies)
                    Log.i(tag, "cookie saved")
                } else {
                    Log.w(tag, "cookie is null,please check it.")
                }

                view?.let {
                    if (it.canGoBack()) {
                        Log.i(tag, "it.canGoBack()")
                        backButton?.visibility = View.VISIBLE
                        // The listener is attached again because the else branch removes it when
                        // there is no history.
                        backButton?.setOnClickListener(this@BaseWebViewDialogController)
                    } else {
                        Log.i(tag, "!it.canGoBack()")
                        backButton?.visibility = View.INVISIBLE
                        backButton?.setOnClickListener(null)
                    }
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Only failures of the page itself switch to the error view; failed images or
                // scripts are ignored. Loading about:blank clears any partly drawn error page
                // behind the error layout.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i(tag, "SDK_INT:" + Build.VERSION.SDK_INT)
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden. Any lower value shows it again if it was GONE, so a
                // new navigation brings the bar back.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar != null && progressBar?.visibility == View.GONE)
                        progressBar?.visibility = View.VISIBLE
                    progressBar?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        // Runs after every view is created and the WebView is configured, and before the first
        // load starts.
        setupViews()

        loadTicketPage(tshType)
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    fun showErrorView() {
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Precedence: on a page whose URL contains "cs-ticket" and that has history, the subclass
        // handles back. Otherwise the WebView goes back one page. With no history the dialog
        // handles back itself.
        if (webView?.canGoBack() == true && isCsTicketUrl()) {
            onTicketBack()
        } else {
            if (webView?.canGoBack() == true) {
                webView!!.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Views are matched by identity in separate checks. For close, onCloseClicked runs before
     * dismiss and onClosed runs after it.
     */
    override fun onClick(v: View?) {
        if (v === closeView) {
            onCloseClicked()
            dismiss()
            onClosed()
        }
        if (v === backButton) {
            Log.d(tag, "v == back")
            if (isCsTicketUrl()) {
                onTicketBack()
            } else {
                webView!!.goBack()
            }
        }
        if (v === reloadButton) {
            // Reload requests a fresh token and rebuilds the URL instead of reloading the current
            // page.
            loadTicketPage(tshType)
        }
    }

    fun setTicketUrl(url: String?) {
        this.url = url
    }

    fun setType(type: TSHType) {
        tshType = type
    }

    fun attachHostActivity(hostActivity: Activity) {
        this.hostActivity = hostActivity
    }

    public fun addJsBridge(handler: JsBridge) {
        // Below API 18 the handler is not added at all. It must be called after initViews, because
        // webView is null before that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }


    /**
     * @param type 链接地址类型
     */
    fun loadTicketPage(type: TSHType?) {
        // If no compact proxy is set, no token is requested and loadingView stays visible.
        val gameId = TSHCompactProxyManager.sharedInstance().tshCompactProxy?.gameId
        loadingView?.visibility = View.VISIBLE
        TSHCompactProxyManager.sharedInstance().tshCompactProxy?.getSSOTokenForWeb(SsoTokenCallback(this, type, gameId))

    }

    companion object Tags {
        /**
         * Declared as var, so one value is shared by every instance and nested class.
         */
        var tag = "WebViewDialogController"

    }


    class WebViewParams {
        var title: String? = null
        var titleRes: Int? = null
        var message: String? = null
        var messageRes: Int? = null
        var okButtonText: Int? = null
        var cancelButtonText: Int? = null
        /**
         * Defaults to TICKETS when a caller does not set a type.
         */
        var type: TSHType = TSHType.TICKETS
    }

    class SsoTokenCallback(private val controller: BaseWebViewDialogController,
                           private val type: TSHType?,
                           private val gameId: String?) : IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {
        /**
         * A failed token request is only logged, and the page still loads with whatever ssoToken
         * arrives, which may be null.
         */
        override fun onComplete(exception: IGGException, ssoToken: String?) {
            controller.hostActivity?.runOnUiThread {
                controller.loadingView?.visibility = View.GONE
                if (exception.isOccurred) {
                    Log.e(tag, "get web sso token error.${exception.code}")
                }
                val isLogin = controller.isLoggedIn()
                val context = controller.context
                // Examples: LIST gives buildListUrl, TICKET_DETAIL adds the controller's url, and
                // a null or other type gives buildRepaymentUrl.
                val url = if (TSHType.TICKETS == type) {
                    SupportConfig.buildGameServiceUrl(context, gameId, ssoToken, isLogin)
                } else if (TSHType.LIST == type) {
                    SupportConfig.buildListUrl(context, gameId, ssoToken, isLogin)
                } else if (TSHType.TICKET_DETAIL == type) {
                    SupportConfig.buildDetailUrl(context, gameId, ssoToken, isLogin, controller.url)
                } else {
                    SupportConfig.buildRepaymentUrl(context, gameId, ssoToken, isLogin)
                }
                Log.d(tag, "web url:" + url)
                // Hides any earlier error layout before the new load, so a reload after an error
                // shows the WebView again.
                controller.showWebView()
                controller.webView?.loadUrl(url, controller.extraHeaders)
            }
        }
    }
}

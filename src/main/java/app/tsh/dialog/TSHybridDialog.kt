/*
 * Hosts a full-screen web dialog that shows ticket pages and bridges them to native repayment.
 * showDialog builds a WebViewParams, stores it with setConfig, sets the host activity and only
 * then shows the dialog, so onCreate can rely on both. onCreate inflates the layout, sizes the top
 * bar to the notch, wires an IIGGRepayment when its listener class can be loaded, attaches a
 * TSHybridJavaScriptHandler and subscribes to EventBus notifications. Page calls such as repay,
 * queryProducts and setTitleText arrive through TSHybridListener, and results return to the page
 * through jsHandler; onClosed drops the EventBus subscription.
 */
package app.tsh.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import app.tsh.dialog.BaseWebViewDialogController.WebViewParams
import app.tsh.session.SessionManager
import tsh.support.util.EventBus
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener
import com.syvitia.tsh.R
import com.syvitia.tsh.base.IGGTSHybridDialog
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.ui.BaseWebViewController
import com.syvitia.tsh.ui.TSHybridJavaScriptHandler
import com.syvitia.tsh.ui.TSHybridWebViewController
import com.syvitia.tsh.utils.NotchScreenUtils
import com.syvitia.tsh.utils.dpTopx

class TSHybridDialog :
    BaseWebViewDialogController, EventBus.Listener, TSHybridListener {

    companion object {
        const val KEY_TSH_DIALOG = "KEY_TSH_DIALOG"
        const val SHOW_TICKETS = "SHOW_TICKETS"
        const val TSH_DIALOG_TYPE = "TSH_DIALOG_TYPE"
        const val SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val SHOW_REPAYMENT = "SHOW_REPAYMENT"
        const val SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val TICKET_DETAIL_ID = "TICKET_DETAIL_ID"
        var requestCode = 10001

        /**
         * Order matters here: onCreate dereferences hostActivity with !!, so it must be assigned
         * before show() triggers onCreate.
         */
        fun showDialog(
            activity: Activity,
            type: TSHType,
            okButtonTextRes: Int?,
            cancelButtonTextRes: Int?,
            title: String?,
            message: String? = null
        ): TSHybridDialog {
            val dialog = TSHybridDialog(activity)
            val params = WebViewParams().apply {
                this.type= type
                this.okButtonText= okButtonTextRes
                this.cancelButtonText= cancelButtonTextRes
                this.title = title
                this.message= message
            }
            // setConfig runs before show so the ticket URL, type and header settings are already
            // stored when the dialog is created.
            dialog.setConfig(params)
            dialog.hostActivity = activity
            dialog.show()
            return dialog
        }

        private val TAG get() = Tags.tag

        fun clear(){

        }
    }

    /**
     * Taken from the shared IGGTSHybridDialog in onCreate; stays null when the listener class is
     * missing or setup throws.
     */
    var repayment: IIGGRepayment? = null
    /**
     * Assigned at the end of onCreate; repayment callbacks and queried products are forwarded to
     * it.
     */
    var jsHandler: TSHybridJavaScriptHandler? = null
    private var config : WebViewParams? = null
    /**
     * Overwritten in onCreate with the result of isClassAvailable; repay and queryProducts return
     * at once when it is false.
     */
    var repaymentEnabled: Boolean = true

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener)


    /**
     * Uses the shared classCheckResult: -1 means probe now by loading the class, 0 means known
     * present, and any other value means absent. For example, classCheckResult 1 returns false
     * without loading anything. The probe result is returned but not stored back into
     * classCheckResult.
     */
    fun isClassAvailable(name: String = "com.syvitia.sdk.payment.listener.IIGGRepaymentListener"): Boolean {
        var isClassExists = false
        if (TSHybridWebViewController.classCheckResult == -1) {
            try {
                Thread.currentThread().contextClassLoader.loadClass(name)
                Log.d(BaseWebViewController.TAG, "IIGGRepaymentListener exist.")
                isClassExists = true
            } catch (e: Exception) {
                Log.d(BaseWebViewController.TAG, "IIGGRepaymentListener not exist.")
            }
        } else if (TSHybridWebViewController.classCheckResult == 0) {
            isClassExists = true
        }
        return isClassExists
    }

    /**
     * Each create* override looks up a view in activity_tsh; the !! throws if the id is missing,
     * so these lookups only work after setContentView has run in onCreate.
     */
    override fun createBackButton(): View? {
        return findViewById<View>(R.id.iv_back_content)!!
    }

    override fun createCloseView(): View? {
        return findViewById<View>(R.id.iv_close)!!
    }

    override fun createErrorLayout(): RelativeLayout? {
        return findViewById<RelativeLayout>(R.id.rl_load_error)!!
    }

    override fun createLoadingView(): View? {
        return findViewById<View>(R.id.rl_loading)!!
    }

    override fun createProgressBar(): ProgressBar? {
        return findViewById<ProgressBar>(R.id.pb_web_content_load_progress)!!
    }

    override fun createReloadButton(): Button? {
        return findViewById<Button>(R.id.bt_reload)!!
    }

    override fun createContentLayout(): RelativeLayout? {
        return findViewById<RelativeLayout>(R.id.rl_root_content_view)!!
    }

    override fun createWebView(): WebView? {
        return findViewById<WebView>(R.id.wv_tsh)!!
    }

    override fun createTitleView(): TextView? {
        return findViewById<TextView>(R.id.tv_title)!!
    }


    /**
     * 是否使用手游sdk的repayment
     */
    override fun isLoggedIn(): Boolean {
        // True only when the listener class was found and a repayment instance was obtained.
        return repaymentEnabled && repayment != null
    }

    override fun backToTicketList() {
        // Going back to the ticket list closes the shared panel instead of navigating inside this
        // web view.
        IGGTSHybridDialog.sharedInstance().closePanel()
    }

    override fun onClosed() {
        unregisterEvent()
    }

    override fun onTicketBack() {
        Log.d(TAG, "onPreBack")
        // Back on a ticket page is delegated to the page through the JavaScript handler; before
        // jsHandler is set, nothing happens.
        jsHandler?.goBack()
    }

    override fun setupViews() {
        // Icons come from the config's button resources, falling back to the default back and
        // back-to-game drawables.
        findViewById<ImageView>(R.id.iv_back_content).setImageResource(config?.okButtonText?:R.drawable.tsh_icon_back)
        findViewById<ImageView>(R.id.iv_close).setImageResource(config?.cancelButtonText?: R.drawable.tsh_icon_back_to_game)
        val rlHeader = findViewById<RelativeLayout>(R.id.rl_header)
        // The header, top bar and reload button share one color string taken from config.title,
        // defaulting to #333333. Color.parseColor throws IllegalArgumentException for strings it
        // cannot parse, and no exception is caught here.
        val title = config?.title ?: "#333333"
        rlHeader.setBackgroundColor(Color.parseColor(title))
        findViewById<View>(R.id.view_top_bar).setBackgroundColor(Color.parseColor(title))
        reloadButton?.setBackgroundColor(Color.parseColor(title))

    }

    override fun onCloseClicked() {
        // Closing clears the page's chat list and resets the shared SessionManager.
        jsHandler?.clearChatList()
        SessionManager.sharedInstance().reset()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "TSHybridWebViewController onCreate")
        // requestWindowFeature must precede setContentView; Android throws if window features are
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)

        // lay the content out behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // The spacer takes the notch height, so the header starts below the cut-out or status bar
        // area.
        findViewById<View>(R.id.view_top_bar).apply {
            val params = layoutParams
            params.height = notchHeight()
            layoutParams = params
        }


        // Repayment setup is wrapped so that any failure is only logged and the dialog still loads
        // its web content.
        try {
            repaymentEnabled = isClassAvailable()
            if (repaymentEnabled) {
                // Each callback forwards the SDK event unchanged to the JavaScript handler, which
                // is created later in this method.
                val repaymentListener: IIGGRepaymentListener =
                    object : IIGGRepaymentListener {
                        override fun onGatewayFailed(
                            e: IGGException?,
                            item: IGGRepaymentItem?
                        ) {
                            jsHandler!!.onGatewayFailed(e, item)
                        }

                        override fun onRepaymentFailed(
                            e: IGGException?,
                            item: IGGRepaymentItem?
                        ) {
                            jsHandler!!.onRepaymentFailed(e, item)
                        }

                        override fun onTransactionPurchaseFailed(
                            e: IGGException?,
                            item: IGGRepaymentItem?
                        ) {
                            jsHandler!!.onTransactionPurchaseFailed(e, item)
                        }

                        override fun onTransactionPurchaseFinished(
                            e: IGGException?,
                            item: IGGRepaymentItem?
                        ) {
                            jsHandler!!.onTransactionPurchaseFinished(e, item)
                        }

                        override fun onTransactionPurchasePurchased(
                            e: IGGException?,
                            item: IGGRepaymentItem?
                        ) {
                            jsHandler!!.onTransactionPurchasePurchased(e, item)
                        }

                        override fun onTransactionPurchasePurchasing(
                            e: IGGException?,
                            item: IGGRepaymentItem?
                        ) {
                            jsHandler!!.onTransactionPurchasePurchasing(e, item)
                        }
                    }

                // The compat proxy is set before initialize, so the player ID source is attached
                // before the SDK is started with the host activity.
                repayment = IGGTSHybridDialog.sharedInstance().repayment
                repayment?.setRepaymentCompatProxy(GameIdCompatProxy())
                repayment?.initialize(hostActivity!!, repaymentListener)
            }
        } catch (e: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", e)
        }
        initViews()
        // The bridge is created after initViews so webView is available; the also block stores it
        // in jsHandler for the callbacks above.
        addJsBridge(TSHybridJavaScriptHandler(
            hostActivity!!, webView!!, this
        ).also { jsHandler = it })
        // Registers under notificationAction; onClosed undoes this through unregisterEvent.
        EventBus.addListener(EventBus.notificationAction, this)
    }

    /**
     * background color
     */
    override fun setHeaderBackgroundColor(color: String?) {
        // A null color leaves both views unchanged. Each view catches its own parse failure, so a
        // bad color is logged and that view keeps its previous background.
        color?.let {
            findViewById<RelativeLayout>(R.id.rl_header).let { view ->
                try {
                    view.setBackgroundColor(Color.parseColor(color))
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                }
            }
            findViewById<View>(R.id.view_top_bar).let { view ->
                try {
                    view.setBackgroundColor(Color.parseColor(color))
                } catch (e: java.lang.Exception) {
                    Log.e(TAG, "", e)
                }
            }
        }
    }

    fun setConfig(config: WebViewParams){
        this.config = config
        config?.let {
            // config.message is used as the ticket URL.
            setTicketUrl(config.message)
            setType(config.type)
        }
        setType(config.type)
    }

    /**
     * The host activity must forward its results here; both the page handler and the repayment SDK
     * receive every result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        repayment?.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Permission results go only to the JavaScript handler.
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onEvent(eventName: String, replyId: String?): Boolean {
        Log.d(TAG, "onReceive Event")
        // The script is posted to the UI thread, where the WebView is driven. For replyId a'b, the
        // page receives confirmNewReply('a\'b'). A null replyId becomes the literal text null
        // through the string template. The method always reports the event as handled.
        hostActivity!!.runOnUiThread(Runnable {
            // escape the id so it cannot break out of the script string
            val safeReplyId = replyId?.replace("\\", "\\\\")?.replace("'", "\\'")
            webView?.loadUrl("javascript:confirmNewReply('${safeReplyId}')" )
        })
        return true
    }

    public fun unregisterEvent() {
        // Removes the listener by the same notificationAction key used when registering in
        // onCreate.
        EventBus.removeListener(EventBus.notificationAction)
    }

    fun applyTopPadding(view: View){
        // Keeps the left, right and bottom padding and replaces the top with the notch height.
        view.setPadding(view.paddingLeft, notchHeight(), view.paddingRight, view.paddingBottom);
    }

    // native interface For Javascript
    override fun repay(productId: String, num: String, webview: WebView) {
        Log.d(BaseWebViewController.TAG, "onRepay")

        try {
            if (!repaymentEnabled) {
                // When repayment is disabled, the page's request is dropped without any reply.
                return
            }
            // The item sent to the SDK carries only the product id.
            var repaymentItem: IGGRepaymentItem = IGGRepaymentItem().apply { id = productId }

            repayment?.let {
                it.repay(repaymentItem)
            }
        } catch (e: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", e)
        }
    }

    // native interface For Javascript
    override fun queryProducts(webview: WebView) {
        Log.d(BaseWebViewController.TAG, "onQueryProducts")
        try {
            if (!repaymentEnabled) {
                return
            }
            repayment?.let {
                // The error, success flag and product list are passed to the page unchanged
                // through jsHandler.onQueried.
                it.queryProducts(object : IQueryRepaymentProductsListener {
                    override fun onQueried(
                        e: IGGException?,
                        success: Boolean,
                        products: MutableList<IGGProduct>?
                    ) {
                        jsHandler!!.onQueried(e, success, products)
                    }

                })
            }

        } catch (e: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", e)
        }

    }

    // native interface For Javascript
    override fun setTitleText(title: String?) {
        // View updates must happen on the UI thread, so the change is posted there; a null title
        // leaves the text as it was.
        hostActivity!!.runOnUiThread(Runnable {
            title?.let {
                titleView!!.setText(title)
            }

        })
    }

    fun notchHeight(): Int {
        // A result of -1 is treated as no notch height, and the bar falls back to 1 dp converted
        // to pixels by dpTopx.
        return NotchScreenUtils.getNotchScreeHeigth(hostActivity!!).takeIf { it != -1 }
            ?: 1F.dpTopx(hostActivity!!)
    }

}

/*
 * Hosts the hybrid ticket web page in a full-screen activity and connects it to a repayment SDK
 * that may or may not be on the classpath. onCreate lays out the window so content draws under the
 * status bar. If the repayment listener class can be loaded, it wires the shared repayment object
 * with a listener that forwards each purchase callback to the JavaScript handler. Page requests
 * such as repay and queryProducts come in through the overridden methods, go to the repayment
 * object, and their results return through the handler. EventBus notifications are pushed into the
 * page as a JavaScript call, and the start helper builds the intent whose extras parseType reads.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import tsh.support.util.dialog.TSHybridBaseDialog
import tsh.support.util.listener.TSHybridListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.IGGRepaymentCompatProxy
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.syvitia.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.utils.NotchScreenUtils
import tsh.support.util.EventBus

internal class TSHybridWebViewController : BaseWebViewController(), EventBus.Listener, TSHybridListener {

    /**
     * Created near the end of onCreate, after the views exist; the repayment callbacks dereference
     * it with !!, so they rely on arriving after that point.
     */
    private var jsHandler: TSHybridJavaScriptHandler? = null
    /**
     * Held as Any so this class can keep a reference without the repayment types being resolved;
     * every use checks for IIGGRepayment before casting.
     */
    private var repayment: Any? = null
    /**
     * Set from isClassAvailable in onCreate; when false, every repayment entry point returns
     * early.
     */
    private var repaymentEnabled = true

    /**
     * Reports true only when the repayment classes were found and the shared repayment object was
     * obtained in onCreate.
     */
    override fun isLoggedIn(): Boolean {
        return repaymentEnabled && repayment != null
    }

    override fun backToTicketList() {
        Log.d(tag, "onPreBack")
        jsHandler?.goBack()
    }

    override fun closeTicketView() {
        jsHandler?.clearChatList()
        // Clears the chat list in the page first, then asks the dialog listeners to close the
        // view.
        TSHybridBaseDialog.getListeners().closeView()
    }

    /**
     * Only the product id is copied into the repayment item; the outcome comes back through the
     * listener built in onCreate, not through this call.
     */
    override fun repay(
        productId: String,
        num: String,
        webView: WebView
    ) {
        Log.d(tag, "onRepay")
        try {
            if (!repaymentEnabled) {
                return
            }
            val item = IGGRepaymentItem()
            item.id = productId
            repayment?.let {
                if (repayment is IIGGRepayment) {
                    (repayment as IIGGRepayment).repay(item)
                }
            }
        } catch (exception: Exception) {
            Log.e(tag, "repayment error.", exception)
        }
    }

    override fun queryProducts(webView: WebView) {
        Log.d(tag, "onQueryProducts")
        try {
            if (!repaymentEnabled) {
                return
            }
            repayment?.let {
                if (repayment is IIGGRepayment) {
                    (repayment as IIGGRepayment).queryProducts(object :
                        IQueryRepaymentProductsListener {
                        override fun onQueried(
                            error: IGGException?,
                            success: Boolean,
                            products: List<IGGProduct>?
                        ) {
                            // Forwards the query result to the page as is; a null product list or
                            // an error is passed through unchanged.
                            jsHandler!!.onQueried(error, success, products)
                        }
                    })
                }
            }
        } catch (exception: Exception) {
            Log.e(tag, "repayment error.", exception)
        }
    }

    fun notchOrStatusBarHeight(): Int {
        // The notch lookup returns -1 when it has no notch height, and in that case the status bar
        // height is used. For example, a notch height of 80 is returned directly.
        val notchScreeHeigth = NotchScreenUtils.getNotchScreeHeigth(this)
        if (-1 != notchScreeHeigth) {
            return notchScreeHeigth
        }
        return NotchScreenUtils.getStatusBarHeight(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The JavaScript handler sees the result before the repayment object, and it gets the
        // result even when repayment is disabled.
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        try {
            if (!repaymentEnabled) {
                return
            }
            repayment?.let {
                if (repayment is IIGGRepayment) {
                    (repayment as IIGGRepayment).onActivityResult(requestCode, resultCode, data)
                }
            }
        } catch (exception: Exception) {
            Log.e(tag, "repayment error.", exception)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(tag, "TSHybridWebViewController onCreate")
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView: View = getWindow().getDecorView()
            // These flags let the layout extend under the status bar. The top bar view sized below
            // then fills the space the status bar covers.
            val uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.setSystemUiVisibility(uiOptions)
        }
        applyStatusBarTransparency(this)

        val statusBarView = findViewById<View>(R.id.view_top_bar)
        val layoutParams = statusBarView.layoutParams
        // The top bar height matches the notch or the status bar, so the header starts just below
        // it.
        layoutParams.height = notchOrStatusBarHeight()
        statusBarView.layoutParams = layoutParams


        try {
            repaymentEnabled = isClassAvailable()
            if (repaymentEnabled) {
                val repaymentListener = object : IIGGRepaymentListener {
                    override fun onGatewayFailed(error: IGGException?, item: IGGRepaymentItem?) {
                        jsHandler!!.onGatewayFailed(error, item)
                    }

                    override fun onRepaymentFailed(error: IGGException?, item: IGGRepaymentItem?) {
                        jsHandler!!.onRepaymentFailed(error, item)
                    }

                    override fun onTransactionPurchaseFailed(
                        error: IGGException?,
                        item: IGGRepaymentItem?
                    ) {
                        jsHandler!!.onTransactionPurchaseFailed(error, item)
                    }

                    override fun onTransactionPurchaseFinished(
                        error: IGGException?,
                        item: IGGRepaymentItem?
                    ) {
                        jsHandler!!.onTransactionPurchaseFinished(error, item)
                    }

                    override fun onTransactionPurchasePurchased(
                        error: IGGException?,
                        item: IGGRepaymentItem?
                    ) {
                        jsHandler!!.onTransactionPurchasePurchased(error, item)
                    }

                    override fun onTransactionPurchasePurchasing(
                        error: IGGException?,
                        item: IGGRepaymentItem?
                    ) {
                        jsHandler!!.onTransactionPurchasePurchasing(error, item)
                    }
                }
                // If the shared repayment object is null, this cast throws. The catch below logs
                // the error, and the repayment field stays null, so isLoggedIn stays false.
                repayment = IGGTSHybrid.sharedInstance().repayment as Any
                // The proxy is set before initialize, so the repayment object can ask for the id
                // as soon as it starts.
                IGGTSHybrid.sharedInstance().repayment?.setRepaymentCompatProxy(CompatProxy())
                IGGTSHybrid.sharedInstance().repayment?.initialize(this, repaymentListener)
            }
        } catch (exception: Exception) {
            Log.e(tag, "repayment error.", exception)
        }
        Log.d(tag, "TSHybridWebViewController before init")
        initViews()
        Log.d(tag, "TSHybridWebViewController after init")
        // Relies on initViews having created webView; the !! fails fast otherwise.
        jsHandler = TSHybridJavaScriptHandler(this, webView!!, this)
        Log.d(tag, "TSHybridWebViewController after TSHybridJavaScriptHandler")
        registerJsHandler(jsHandler!!)
        // Paired with the removal in onDestroy, so events stop reaching a destroyed activity.
        EventBus.addListener(EventBus.notificationAction, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.removeListener(EventBus.notificationAction)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun setViewPaddingTop(view: View) {
        val top = notchOrStatusBarHeight()
        // Only the top padding changes; the other three sides keep their current values.
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }

    override fun setHeaderBackgroundColor(color: String?) {


        // A null color leaves both views unchanged.
        color?.let {
            val header = findViewById<RelativeLayout>(R.id.rl_header)
            try {
                // Color.parseColor throws IllegalArgumentException on input it cannot parse, such
                // as "#12". Each view is parsed on its own, so a failure is logged without
                // skipping the other view.
                header.setBackgroundColor(Color.parseColor(color))
            } catch (e: Exception) {
                Log.e(tag, "", e)
            }

            val statusBarView = findViewById<View>(R.id.view_top_bar)
            try {
                statusBarView.setBackgroundColor(Color.parseColor(color))
            } catch (e: Exception) {
                Log.e(tag, "", e)
            }

        }
    }

    override fun parseType(onBackPreviousPage: Boolean, intent: Intent?): TSHType {
        val backBtn = findViewById<ImageView>(R.id.iv_back_content)
        backBtn.setImageResource(
            intent?.getIntExtra(BACK_BTN_ICON_KEY, R.drawable.tsh_icon_back) ?: R.drawable
                .tsh_icon_back
        )
        val exitBtn = findViewById<ImageView>(R.id.iv_close)
        exitBtn.setImageResource(
            intent?.getIntExtra(
                EXIT_BTN_ICON_KEY,
                R.drawable.tsh_icon_back_to_game
            ) ?: R.drawable.tsh_icon_back_to_game
        )
        val header = findViewById<RelativeLayout>(R.id.rl_header)
        // "#333333" is used when the extra is absent. The same color is applied to the header, the
        // top bar and the reload button, so they match.
        val color = intent?.getStringExtra(HEADER_BACKGROUND_COLOR_KEY) ?: "#333333"
        header.setBackgroundColor(Color.parseColor(color))

        val statusBarView = findViewById<View>(R.id.view_top_bar)
        statusBarView.setBackgroundColor(Color.parseColor(color))

        reloadButton?.setBackgroundColor(Color.parseColor(color))
        // The header is styled first, and then the base class decides the page type.
        return super.parseType(onBackPreviousPage, intent)
    }

    /**
     * These finders assert with !! that activity_tsh contains each id; a missing view fails at
     * once instead of later as a null.
     */
    override fun findCloseView(): View {
        return findViewById<View>(R.id.iv_close)!!
    }

    override fun findBackView(): View {
        return findViewById<View>(R.id.iv_back_content)!!
    }

    override fun findTitleText(): TextView {
        return findViewById<TextView>(R.id.tv_title)!!
    }

    override fun findReloadButton(): Button {
        return findViewById<Button>(R.id.bt_reload)!!
    }

    override fun findLoadingView(): View {
        return findViewById<View>(R.id.rl_loading)!!
    }

    override fun findErrorLayout(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_load_error)!!
    }

    override fun findProgressBar(): ProgressBar {
        return findViewById<ProgressBar>(R.id.pb_web_content_load_progress)!!
    }

    override fun findRootView2(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_root_content_view)!!
    }

    override fun createWebView(): WebView {
        return findViewById<WebView>(R.id.wv_tsh)!!
    }

    fun applyStatusBarTransparency(activity: Activity) {
        Log.d(tag, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the status bar color can be set to transparent directly. KitKat
            // only offers the translucent flag, and older versions are left as they are.
            activity.window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    override fun onEvent(eventType: String, eventData: String?): Boolean {
        Log.d(tag, "onReceive Event")
        // Posted to the UI thread because the WebView must be called from it, while EventBus may
        // deliver on another thread.
        runOnUiThread(Runnable {
            // keep the payload inside the single-quoted JavaScript string
            val escapedData = eventData
                ?.replace("\\", "\\\\")
                ?.replace("'", "\\'")
                ?.replace("\n", "\\n")
                ?.replace("\r", "\\r")
            // When eventData is null, string concatenation inserts the text null, so the page
            // receives confirmNewReply('null'). An input of it's becomes confirmNewReply('it\'s').
            webView?.loadUrl("javascript:confirmNewReply('" + escapedData + "')")
        })
        // Returning true reports the event as handled.
        return true
    }

    override fun setTitleText(text: String?) {
        runOnUiThread(Runnable {
            // A null text leaves the current title unchanged. The update is posted to the UI
            // thread because callers may be on other threads.
            text?.let { titleText!!.text = it }
        })
    }

    fun isClassAvailable(className: String = "com.syvitia.sdk.payment.listener.IIGGRepaymentListener"): Boolean {
        // With the value 0, the method returns true, and with any other value except -1 it returns
        // false, without a lookup.
        if (classCheckResult != -1) {
            return classCheckResult == 0
        }
        // The lookup result is not stored in classCheckResult, so while that value stays -1 each
        // call loads the class again.
        return try {
            val thread = Thread.currentThread()
            val loader = thread.contextClassLoader
            // loadClass throws ClassNotFoundException when the repayment SDK is absent; the catch
            // turns that into false.
            loader.loadClass(className)
            Log.d(tag, "$className exist.")
            true
        } catch (exception: Exception) {
            Log.d(tag, "$className not exist.")
            false
        }
    }

    class CompatProxy : IGGRepaymentCompatProxy {
        override fun getIGGID(): String? {
            // Returns null when no compact proxy has been registered with the manager.
            return TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getIGGID()
        }
    }

    companion object {
        /**
         * A getter, so each use reads TAG at that moment rather than copying it once.
         */
        private val tag get() = TAG
        const val HEADER_BACKGROUND_COLOR_KEY = "HEADER_BACKGROUND_COLOR"
        const val EXIT_BTN_ICON_KEY = "EXIT_BTN_ICON"
        const val BACK_BTN_ICON_KEY = "BACK_BTN_ICON"

        const val SHOW_TICKETS_LIST_KEY = "SHOW_TICKETS_LIST"
        const val SHOW_REPAYMENT_KEY = "SHOW_REPAYMENT"
        const val SHOW_TICKET_DETAIL_KEY = "SHOW_TICKET_DETAIL"
        const val TICKET_DETAIL_ID_KEY = "TICKET_DETAIL_ID"

        // -1: look the class up, 0: treat it as available, any other value: treat it as missing
        var classCheckResult = -1

        /**
         * Null arguments are not put into the intent, so parseType uses its defaults for them. The type picks the
         * page through the SHOW_* extras; TICKET_DETAIL opens the ticket ticketId.
         */
        fun start(
            activity: Activity,
            backBtnIcon: Int?,
            exitBtnIcon: Int?,
            headerBackgroundColor: String?,
            type: TSHType = TSHType.TICKETS,
            ticketId: String? = null
        ) {
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewController::class.java)
            when (type) {
                // Each page type sets only its own flag. TICKETS adds no flag, so parseType falls
                // back to its default page.
                TSHType.LIST -> intent.putExtra(SHOW_TICKETS_LIST_KEY, "1")
                TSHType.REPAYMENT -> intent.putExtra(SHOW_REPAYMENT_KEY, "1")
                // A null ticketId is still put, as a null string extra.
                TSHType.TICKET_DETAIL -> intent.putExtra(SHOW_TICKET_DETAIL_KEY, "1").putExtra(TICKET_DETAIL_ID_KEY, ticketId)
                TSHType.TICKETS -> {}
            }
            // Null icons and colors are not put into the intent, which lets parseType apply its
            // defaults.
            backBtnIcon?.let { intent.putExtra(BACK_BTN_ICON_KEY, backBtnIcon) }
            exitBtnIcon?.let { intent.putExtra(EXIT_BTN_ICON_KEY, exitBtnIcon) }
            headerBackgroundColor?.let {

                intent.putExtra(HEADER_BACKGROUND_COLOR_KEY, headerBackgroundColor)
            }
            activity.startActivity(intent)
        }
    }
}

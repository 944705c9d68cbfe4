package com.syvitia.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.syvitia.sdk.R

/**
 * bundleId is both the package checked by isInstalled and the package the market intent targets.
 */
class IGGDistributorAppStore(name: String, private val bundleId: String, private val webURL: String) {
    val name: String

    fun openStore(context: Context) {
        if (isInstalled(context, bundleId)) {
            // The details page requested is for this app's own package, opened inside the store
            // package.
            startMarketIntent(context, getAppPackageName(context), bundleId)
        } else {
            openWebPage(context)
        }
    }

    fun openStoreWithConfirmation(context: Context) {
        // goto_market_tip is a format string that takes the store name; the negative button only
        // dismisses.
        val alertDialog = AlertDialog.Builder(context)
                .setTitle(String.format(context.getString(R.string.goto_market_tip), name))
                .setNegativeButton(R.string.rate_later, null)
                .setPositiveButton(R.string.rate
                ) { _, _ -> openStore(context) }
        alertDialog.setCancelable(true)
        alertDialog.show()
    }

    private fun startMarketIntent(context: Context, appPackageName: String, marketPackage: String?) {
        try {
            // An empty package name, which getAppPackageName returns on failure, sends no intent,
            // so openStore then does nothing and does not fall back to the web page.
            if (!TextUtils.isEmpty(appPackageName)) {
                val uri = Uri.parse("market://details?id=$appPackageName")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                if (!TextUtils.isEmpty(marketPackage)) {
                    goToMarket.setPackage(marketPackage)
                }
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(goToMarket)
            }
        } catch (e: Exception) {
            // Launch failures, such as no activity matching the intent, are only logged here.
            e.printStackTrace()
        }
    }

    private fun getAppPackageName(context: Context): String {
        try {
            val pi = context.packageManager
                    .getPackageInfo(context.packageName, 0)
            return pi.packageName
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
        }
        return ""
    }

    /**
     * Collects the name of every package the PackageManager returns and then tests membership, so
     * the cost grows with the number of installed apps.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        val packages = pm.getInstalledPackages(0)
        val packageNames = ArrayList<String>()
        if (packages != null) {
            for (packageInfo in packages) {
                packageNames.add(packageInfo.packageName)
            }
        }
        return packageNames.contains(packageName)
    }

    /**
     * This path catches nothing, so a launch failure reaches the caller of openStore.
     */
    private fun openWebPage(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(webURL)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Clicks on the OK and cancel views from apprating_confirmation_view are forwarded to the
     * listener given to setListener.
     */
    private class IGGAppRatingConfirmationDialog : Dialog, View.OnClickListener {
        private var titleView: TextView? = null
        private var okButton: Button? = null
        private var cancelButton: Button? = null
        private var marketName: String? = null
        private var listener: IGGAppRatingConfirmationListener? = null

        fun setMarketName(marketName: String) {
            this.marketName = marketName
        }

        fun setListener(listener: IGGAppRatingConfirmationListener) {
            this.listener = listener
        }

        interface IGGAppRatingConfirmationListener {
            fun onOK()
            fun onCancel()
        }

        constructor(context: Context) : super(context)
        constructor(context: Context, themeResId: Int) : super(context, themeResId)
        constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.apprating_confirmation_view)
            // The views exist only after setContentView; looked up earlier they would be null, and
            // the casts would throw.
            titleView = findViewById<View>(R.id.tv_title) as TextView
            okButton = findViewById<View>(R.id.bt_ok) as Button
            cancelButton = findViewById<View>(R.id.bt_cancel) as Button
            okButton!!.setOnClickListener(this)
            cancelButton!!.setOnClickListener(this)
        }

        /**
         * Clicks with no listener set are ignored; the view id decides whether onOK or onCancel
         * fires.
         */
        override fun onClick(view: View) {
            if (listener != null) {
                val id = view.id
                if (id == R.id.bt_ok) {
                    listener!!.onOK()
                }
                if (id == R.id.bt_cancel) {
                    listener!!.onCancel()
                }
            }
        }
    }

    companion object {
        var TAG = IGGDistributorAppStore::class.java.simpleName
            private set
    }

    /**
     * name is assigned once here, from the constructor argument.
     */
    init {
        this.name = name
    }
}

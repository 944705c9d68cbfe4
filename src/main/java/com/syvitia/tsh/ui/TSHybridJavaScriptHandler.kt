/*
 * Methods marked @JavascriptInterface are called on a WebView background thread, so most of them
 * hand their work to the UI thread through onUi. The host calls the plain public methods, and each
 * answers the page by evaluating a script through callPage. Image upload needs the host's help: it
 * must forward onRequestPermissionsResult and onActivityResult under the request codes below, or
 * the chain started by chooseImage stops.
 */
package com.syvitia.tsh.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.tsh.dialog.JsBridge
import com.google.gson.Gson
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.tsh.R
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import tsh.support.util.SupportConfig
import tsh.support.util.listener.TSHybridListener
import upload.UploadListener
import upload.UploadTask
import upload.image.UploadImageTask
import upload.image.model.ImageItem

/**
 * The page's bridge, window.TSHybrid. The page's calls reach the host through TSHybridListener on the UI thread; the
 * host's answers go back to the page as calls of its functions. The page can also have an image picked, which is
 * uploaded to SupportConfig.getUploadUrl() with its progress and result told to the page.
 */
class TSHybridJavaScriptHandler(
    private val activity: Activity,
    private val webView: WebView,
    private val listener: TSHybridListener
) : JsBridge {
    private val gson = Gson()

    override fun methodName() = "TSHybrid"

    @JavascriptInterface
    fun setTitle(title: String?) = listener.setTitleText(title)

    @JavascriptInterface
    fun setHeaderBackgroundColor(color: String?) = onUi { listener.setHeaderBackgroundColor(color) }

    /** Closes the host as its close button does. */
    @JavascriptInterface
    fun close() = onUi { webView.rootView.findViewById<View>(R.id.iv_close)?.performClick() }

    @JavascriptInterface
    fun backToTicketList() = onUi { listener.backToTicketList() }

    @JavascriptInterface
    fun queryProducts() = onUi { listener.queryProducts(webView) }

    /**
     * The WebView is handed to the host so that it can answer on it.
     */
    @JavascriptInterface
    fun repay(productId: String, num: String) = onUi { listener.repay(productId, num, webView) }

    /** Lets the player pick an image (asking for storage access first where Android wants it). */
    @JavascriptInterface
    fun chooseImage() = onUi {
        // Runtime permissions start at API 23, and from API 33 READ_EXTERNAL_STORAGE no longer
        // covers images, so those releases pick directly without asking.
        if (Build.VERSION.SDK_INT in 23..32 &&
            activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under REQUEST_STORAGE, but only if
            // the host forwards it.
            activity.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE)
        } else {
            pickImage()
        }
    }

    fun goBack() = callPage("goBack()")

    fun clearChatList() = callPage("clearChatList()")

    fun onGatewayFailed(e: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("onGatewayFailed", e, item)

    fun onRepaymentFailed(e: IGGException?, item: IGGRepaymentItem?) = repaymentEvent("onRepaymentFailed", e, item)

    fun onTransactionPurchaseFailed(e: IGGException?, item: IGGRepaymentItem?) =
        repaymentEvent("onTransactionPurchaseFailed", e, item)

    fun onTransactionPurchaseFinished(e: IGGException?, item: IGGRepaymentItem?) =
        repaymentEvent("onTransactionPurchaseFinished", e, item)

    fun onTransactionPurchasePurchased(e: IGGException?, item: IGGRepaymentItem?) =
        repaymentEvent("onTransactionPurchasePurchased", e, item)

    fun onTransactionPurchasePurchasing(e: IGGException?, item: IGGRepaymentItem?) =
        repaymentEvent("onTransactionPurchasePurchasing", e, item)

    fun onQueried(e: IGGException?, success: Boolean, products: List<IGGProduct>?) {
        // Gson turns products into a JSON array, and null becomes an empty one. For example, e
        // null and success true give onQueried({"code":"0","success":true,"products":[]}).
        val result = JSONObject().put("code", e?.code ?: "0").put("success", success)
            .put("products", JSONArray(gson.toJson(products ?: emptyList<IGGProduct>())))
        callPage("onQueried($result)")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes belong to the host and are ignored.
        if (requestCode != REQUEST_STORAGE) return
        // An empty grant array, as from a cancelled request, counts as denied.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            pickImage()
        } else {
            callPage("onImageUploadFailed('', 'no storage access')")
        }
    }

    /** A picked image is copied into the cache and that copy is uploaded. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Cancelled picks, other request codes and results without a URI are dropped silently.
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || uri == null) return
        // Copying and starting the upload run on a new thread, since reading the content can
        // block.
        Thread {
            try {
                // The extension comes from the MIME type, so "image/png" gives "png". With no
                // type, it comes from the part of the URI's last segment after its last dot, or
                // "jpg" when that segment has no dot.
                val extension = activity.contentResolver.getType(uri)?.substringAfter('/')
                    ?: uri.lastPathSegment?.substringAfterLast('.', "jpg")
                // A timestamp in the name keeps successive picks from overwriting each other in
                // the cache directory.
                val copy = File(activity.cacheDir, "tsh_" + System.currentTimeMillis() + "." + extension)
                activity.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
                UploadImageTask(activity, ImageItem(uri.toString(), copy.path, SupportConfig.getUploadUrl(), copy.name),
                    uploadListener).start()
            } catch (e: Exception) {
                // No upload task exists yet, so the key is empty; Gson quotes the exception's text
                // for the script.
                callPage("onImageUploadFailed('', ${gson.toJson(e.toString())})")
            }
        }.start()
    }

    private val uploadListener = object : UploadListener {
        // The task's cache key lets the page match start, progress, finish and failure to one
        // upload.
        override fun onStart(task: UploadTask, progress: Float) = callPage("onImageUploadStart('${task.getCacheKey()}')")

        override fun onProgress(task: UploadTask, progress: Float) =
            callPage("onImageUploadProgress('${task.getCacheKey()}', $progress)")

        override fun onFinished(task: UploadTask, url: String) =
            callPage("onImageUploaded('${task.getCacheKey()}', ${gson.toJson(url)})")

        override fun onFailure(task: UploadTask, e: Exception) =
            callPage("onImageUploadFailed('${task.getCacheKey()}', ${gson.toJson(e.toString())})")
    }

    private fun pickImage() =
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)

    private fun repaymentEvent(name: String, e: IGGException?, item: IGGRepaymentItem?) {
        // JSONObject.put drops a key whose value is null, so e null and item null give
        // onRepaymentFailed({"code":"0"}) with no item key.
        val result = JSONObject().put("code", e?.code ?: "0").put("item", item?.let { JSONObject(gson.toJson(it)) })
        callPage("$name($result)")
    }

    /**
     * evaluateJavascript must run on the UI thread, so every answer to the page is posted there.
     */
    private fun callPage(script: String) = onUi { webView.evaluateJavascript(script, null) }

    private fun onUi(block: () -> Unit) = activity.runOnUiThread(block)

    companion object {
        // These are the request codes the host must route back to onActivityResult and
        // onRequestPermissionsResult.
        const val REQUEST_IMAGE = 0x7511
        const val REQUEST_STORAGE = 0x7512
    }
}

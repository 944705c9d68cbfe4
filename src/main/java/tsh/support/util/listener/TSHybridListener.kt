package tsh.support.util.listener

import android.webkit.WebView

/** What the page asks of its host through TSHybridJavaScriptHandler. */
interface TSHybridListener {
    fun repay(productId: String, num: String, webView: WebView)
    fun queryProducts(webView: WebView)
    fun setTitleText(text: String?)
    fun setHeaderBackgroundColor(color: String?)
    fun backToTicketList()
}

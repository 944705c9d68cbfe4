package tsh.support.util

import android.content.Context
import android.webkit.CookieManager

object SsoWebHelper {
    /** The page signs in with the SSO token in its URL and keeps the session in a cookie, so cookies must be on. */
    fun init(context: Context) {
        CookieManager.getInstance().setAcceptCookie(true)
    }
}

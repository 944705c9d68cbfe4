package app.tsh.session

import android.webkit.CookieManager

/** The page's signed-in session, kept in the WebView's session cookies. */
class SessionManager private constructor() {
    /** Ends the session when the panel closes; the next page load signs in again with a new SSO token. */
    fun reset() {
        CookieManager.getInstance().removeSessionCookies(null)
    }

    companion object {
        private val instance = SessionManager()
        fun sharedInstance() = instance
    }
}

package tsh.support.util

import android.content.Context
import android.webkit.WebSettings

object UserAgentBuilder {
    /** The system WebView's user agent with the panel's version and the game's package and version appended. */
    fun build(context: Context, commentVersionName: String): String =
        WebSettings.getDefaultUserAgent(context) + " TSHybrid/" + commentVersionName +
            " (" + context.packageName + "/" + AppVersionInfo.getVersionName(context) + ")"
}

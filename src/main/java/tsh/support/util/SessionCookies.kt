/*
 * Saves and loads cookie strings by key in one fixed private preferences file.
 */
package tsh.support.util

import android.content.Context

object SessionCookies {
    val sessionKey = "TSH_SESSION"

    private fun prefsPath() = "TSH_COOKIES.profile"

    /**
     * 保存 Cookie
     */
    fun saveCookie(context: Context, key: String, cookie: String){
        val preferences = context.getSharedPreferences(prefsPath(), Context.MODE_PRIVATE)
        preferences.edit().putString(key, cookie).commit()
    }

    fun loadCookie(context: Context, key: String, cookie: String) : String {
        val preferences = context.getSharedPreferences(prefsPath(), Context.MODE_PRIVATE)
        // The cookie argument serves only as the default, returned when the key is absent.
        return preferences.getString(key, cookie) ?: cookie
    }
}

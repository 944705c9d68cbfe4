/*
 * Reads the app's label, version code and version name from the package manager for its own
 * package. Each getter starts from a fallback (empty string or 0), logs any exception and returns
 * that fallback instead of throwing.
 */
package tsh.support.util

import android.content.Context
import android.util.Log

object AppVersionInfo {
    fun getAppLabel(context: Context): String{
        var label = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // labelRes is a resource id, and it is resolved through the app's own resources; if
            // that lookup throws, label stays empty.
            val labelRes = packageInfo.applicationInfo!!.labelRes
            label = context.resources.getString(labelRes)

        }catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return label
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int{
        var verCode = 0
        try {
            verCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return verCode
    }

    @JvmStatic
    fun getVersionName(context: Context?): String {
        var verName = ""
        try {
            // A null context or a null versionName hits !!, and the catch below turns that into an
            // empty result.
            verName = context?.packageManager?.getPackageInfo(context?.packageName!!, 0)?.versionName!!
            if (verName == null || verName.length <= 0) {
                return ""
            }
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return verName
    }
}

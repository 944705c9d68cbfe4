/*
 * Finds the Class of this app's launcher activity by loading, through reflection, the class named
 * in the package's launch intent component.
 */
package tsh.support.util

import android.content.Context

object LaunchClassResolver {
    fun resolveLauncherClass(context: Context): Class<*>? {
        var result: Class<*>? = null
        val applicationContext = context.applicationContext
        val packageName = applicationContext.packageName
        val packageManager = context.packageManager
        // 获得应用程序类名
        val clsName = packageManager.getLaunchIntentForPackage(packageName)!!.component!!.className
        try {
            // If the class cannot be loaded, the error is printed and null is returned.
            result = Class.forName(clsName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}

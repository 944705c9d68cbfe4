package tsh.support.util

import android.content.Context
import android.net.ConnectivityManager

object DeviceInfo {
    /** The SDK's id of this installation. */
    fun getDeviceId(context: Context): String = com.syvitia.sdk.DeviceInfo(context).uiid

    /** The active network's type name (WIFI, MOBILE, ...), or NONE when offline. */
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.typeName ?: "NONE"
    }
}

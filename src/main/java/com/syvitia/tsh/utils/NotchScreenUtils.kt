package com.syvitia.tsh.utils

import android.app.Activity
import android.content.Context
import android.os.Build

object NotchScreenUtils {
    /** The height of the display cutout at the top, or -1 when the screen has none (or the window is not attached yet). */
    fun getNotchScreeHeigth(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return -1
        val top = activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
        return if (top > 0) top else -1
    }

    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}

fun Float.dpTopx(context: Context): Int = (this * context.resources.displayMetrics.density + 0.5f).toInt()

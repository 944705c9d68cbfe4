package com.syvitia.tsh.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/** Tells its listener when the soft keyboard shows or hides over a registered activity's content. */
class KeyboardStatusDetector {
    private var listener: KeyboardVisibilityListener? = null
    private var root: View? = null
    private var visible = false
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val view = root ?: return@OnGlobalLayoutListener
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        val rootHeight = view.rootView.height
        val imeHeight = rootHeight - frame.bottom
        // less than a sixth of the screen is taken for bars, not for a keyboard
        val nowVisible = imeHeight > rootHeight / 6
        if (nowVisible != visible) {
            visible = nowVisible
            listener?.onVisibilityChanged(nowVisible, rootHeight, imeHeight)
        }
    }

    fun setVisibilityListener(listener: KeyboardVisibilityListener) {
        this.listener = listener
    }

    fun registerActivity(activity: Activity) {
        destory()
        root = activity.findViewById<View>(android.R.id.content)?.also {
            it.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    fun destory() {
        root?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        root = null
    }
}

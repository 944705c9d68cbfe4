/*
 * KeyboardStatusDetector calls it only when visibility flips, with heights in pixels.
 */
package com.syvitia.tsh.utils

interface KeyboardVisibilityListener {
    fun onVisibilityChanged(keyboardVisible: Boolean, rootViewHeight: Int, imeHeight: Int)
}

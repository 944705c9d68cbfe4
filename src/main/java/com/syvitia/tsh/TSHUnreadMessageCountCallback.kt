/*
 * Receives the unread reply count on IGGTSHybrid's polling thread.
 */
package com.syvitia.tsh

fun interface TSHUnreadMessageCountCallback {
    fun onResult(count: Int)
}

/*
 * Routes named events to at most one listener per name, kept in a map on the companion object that
 * the whole process shares. addListener replaces any earlier listener under the same name. post
 * returns that listener's boolean, or false when none is registered.
 */
package tsh.support.util

import android.util.Log

class EventBus {
    /**
     * 回调接口
     */
    interface Listener {
        /**
         * @return 作为 post 的返回值
         */
        fun onEvent(eventName: String, value: String?): Boolean
    }

    companion object {
        /**
         * 通知事件
         */
        const val notificationAction = "ACTION_TSH_NOTIFICATION"

        val listeners: MutableMap<String, Listener> = LinkedHashMap()

        fun addListener(eventName: String, listener: Listener) {
            listeners[eventName] = listener
        }

        fun removeListener(eventName: String) {
            if (listeners.containsKey(eventName)) {
                listeners.remove(eventName)
            }
        }

        fun post(eventName: String, value: String?): Boolean {
            val listener = listeners[eventName]
            var result = false
            if (listeners.containsKey(eventName) && listener != null) {
                result = listener.onEvent(eventName, value)
            }
            // Every post is logged with its result, including posts that no listener handled.
            Log.d(LogTag.getTag(), "post " + eventName + ",value:" + value + ", result:" + result)
            return result
        }
    }
}

package com.syvitia.tsh

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.ui.TSHybridWebViewController
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import tsh.support.util.EventBus
import tsh.support.util.LogTag
import tsh.support.util.SupportConfig
import tsh.support.util.UrlEscaper

/**
 * The panel as the game sees it: opens it, polls the count of unread replies for the unread callback, and turns a
 * push about a new reply into a confirm on the open page or, with the panel closed, a notification.
 */
class IGGTSHybrid private constructor() {
    class Version(val userAgentCommentVersionName: String)

    val version = Version("1.0")

    /** What the page's repay and queryProducts go through. */
    var repayment: IIGGRepayment? = null
        private set

    private var unreadCallback: TSHUnreadMessageCountCallback? = null
    private var poller: ScheduledExecutorService? = null

    /** The panel learns the player from the proxy; an unread callback set before it starts polling now. */
    fun setTSHCompactProxy(proxy: TSHCompactProxy?) {
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(proxy)
        unreadCallback?.let { setUnreadMessageCountCallback(it) }
    }

    fun registerRepayment(repayment: IIGGRepayment) {
        this.repayment = repayment
    }

    fun showPanel(activity: Activity) = TSHybridWebViewController.start(activity, null, null, null)

    /** The count is polled once a proxy is set (now, or when it is) and every POLL_SECONDS after, on a worker thread. */
    @Synchronized
    fun setUnreadMessageCountCallback(callback: TSHUnreadMessageCountCallback?) {
        unreadCallback = callback
        if (poller == null && TSHCompactProxyManager.sharedInstance().getTSHCompactProxy() != null) {
            poller = Executors.newSingleThreadScheduledExecutor().apply {
                scheduleWithFixedDelay({ pollUnreadCount() }, 0, POLL_SECONDS, TimeUnit.SECONDS)
            }
        }
    }

    /**
     * A push about a new reply to the ticket data["question_id"] (others are not the panel's): the open page is told
     * to confirm it; with no page open, a notification (title, body from the push) opens that ticket. The unread count
     * is polled again either way.
     */
    fun didReceiveRemoteNotifications(application: Application, data: Map<String, String>, config: IGGTSHybirdNotificationConfig) {
        val ticketId = data["question_id"] ?: return
        if (!EventBus.post(EventBus.notificationAction, ticketId)) {
            notify(application, ticketId, data, config)
        }
        poller?.execute { pollUnreadCount() }
    }

    @Synchronized
    fun destroy() {
        poller?.shutdownNow()
        poller = null
        unreadCallback = null
        repayment?.destroy()
        repayment = null
    }

    private fun pollUnreadCount() {
        val proxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy() ?: return
        try {
            val url = SupportConfig.getUnreadUrl() + "?game_id=" + UrlEscaper.escape(proxy.getGameId()) +
                "&iggid=" + UrlEscaper.escape(proxy.getIGGID())
            val connection = URL(url).openConnection() as HttpURLConnection
            val count = try {
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONObject("data").getInt("count")
            } finally {
                connection.disconnect()
            }
            unreadCallback?.onResult(count)
        } catch (e: Exception) {
            Log.e(LogTag.getTag(), "unread count query failed", e)
        }
    }

    private fun notify(context: Context, ticketId: String, data: Map<String, String>, config: IGGTSHybirdNotificationConfig) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL,
                context.getString(R.string.tsh_notification_channel), NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL)
        } else {
            Notification.Builder(context)
        }
        val open = Intent(context, TSHybridWebViewController::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(TSHybridWebViewController.SHOW_TICKET_DETAIL_KEY, "1")
            .putExtra(TSHybridWebViewController.TICKET_DETAIL_ID_KEY, ticketId)
        builder.setSmallIcon(config.smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, config.largeIcon))
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, ticketId.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        manager.notify(ticketId.hashCode(), builder.build())
    }

    companion object {
        private const val POLL_SECONDS = 60L
        private const val CHANNEL = "tsh_replies"
        private val instance = IGGTSHybrid()

        fun sharedInstance() = instance
    }
}

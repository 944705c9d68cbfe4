/*
 * Carries one push payload (body text, message id, CRM info and a display value) and delivers it
 * in two ways. One is a broadcast of its fields to receivers inside this app's package. The other
 * is a system notification that opens the app's launch activity. Instances come from
 * create(Bundle) or create(JSONObject), and notify always broadcasts before it decides whether to
 * show anything. The notification is built one of three ways, chosen by API level: a channel-based
 * builder on 26 and above, Notification.Builder on 20 to 25, or a reflective setLatestEventInfo
 * call below that. Every path posts with id 0, so a newer notification replaces the one already
 * shown.
 */
package com.syvitia.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * The type Igg push message.
 */
public class IGGPushMessage {

    /**
     * msg becomes the notification's content text. A non-empty crmInfo stops the system
     * notification in isShowNotification.
     */
    private String msg;
    private String messageId;
    private String crmInfo;
    /**
     * display is never read here except to copy it into the broadcast bundle under "m_display".
     */
    private String display;

    private static final String TAG = "IGGPushMessage";

    /**
     * Instantiates a new Igg push message.
     *
     * @param msg       the msg
     * @param crmInfo   the crm info
     * @param messageId the message id
     * @param display   the display
     */
    public IGGPushMessage(String msg, String crmInfo, String messageId, String display) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
    }

    /**
     * Notify.
     *
     * @param context          the context
     * @param isCustomize      the is customize
     * @param notificationIcon the notification icon
     * @param notificationMsg  the notification msg
     */
    public void notify(Context context, boolean isCustomize, int notificationIcon, String notificationMsg) {
        // The broadcast goes out first and unconditionally, so receivers see every message even
        // when no notification is shown.
        sendToMessageCenter(context);
        showNotificationIfNeed(context, isCustomize, notificationIcon, notificationMsg);
    }

    /**
     * Send to message center.
     *
     * @param context the context
     */
    public void sendToMessageCenter(Context context) {
        Intent intent = new Intent();
        intent.setAction("action.IGGNotification_message_rceiver");
        // setPackage keeps the broadcast inside this app. The extras use the same keys that
        // create(Bundle) reads, so a receiver can rebuild the message from intent.getExtras().
        intent.setPackage(context.getPackageName());
        intent.putExtras(getBundle(context));
        context.sendBroadcast(intent);
    }

    private void showNotificationIfNeed(Context context, boolean isCustomize, int notificationIcon, String notificationMsg) {
        if (isShowNotification(isCustomize)) {
            showNotification(context, notificationIcon, notificationMsg);
        }
    }

    private boolean isShowNotification(boolean customize) {
        // All three conditions must hold. For example, crmInfo null, msg "hi" and customize false
        // gives true, because TextUtils.isEmpty treats null as empty. With crmInfo "x", or msg "",
        // or customize true, the result is false.
        if (TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg) && !customize) {
            return true;
        }
        Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
        return false;
    }

    private void showNotification(Context c, int notificationIcon, String notificationMsg) {
        Class<?> activityClass = getLaunchActivity(c);
        // When the launch activity class cannot be loaded, nothing is posted; the broadcast has
        // already been sent by then.
        if (activityClass != null) {
            Intent notificationIntent = new Intent(c, activityClass);

            // The tap intent carries only the message id and the app state string, not the text.
            Bundle bundle = new Bundle();
            bundle.putString("messageId", messageId);
            bundle.putString("messageState", IGGMessageMarker.getAPPState(c));

            notificationIntent.putExtras(bundle);
            // CLEAR_TOP with SINGLE_TOP means that if the launch activity is already on top, it
            // receives the intent through onNewIntent instead of a new copy being stacked.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and an identical target intent are used for every message.
            // FLAG_UPDATE_CURRENT therefore reuses one PendingIntent and replaces its extras with
            // the latest message's id and state.
            PendingIntent pi = PendingIntent.getActivity(c, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            IGGMessageMarker.onMessage(notificationIntent);

            // Values above N_MR1 (API 25) mean API 26 or higher, where a notification must name a
            // channel. That method posts by itself, while the older paths return a Notification
            // that is posted below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                notifyCompactForApi25(c, notificationIcon, notificationMsg, pi);
            } else {
                Notification notification;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    notification = getNotificationCompactForApi19(c, notificationIcon, notificationMsg, pi);
                } else {
                    notification = getNotification(c, notificationIcon, notificationMsg, pi);
                }

                // FLAG_AUTO_CANCEL dismisses the notification on tap. Assigning defaults, rather
                // than OR-ing into it, leaves lights as the only default, with no default sound or
                // vibration.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_LIGHTS;
                NotificationManager nm = (NotificationManager) c
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(0, notification);
            }
        }
    }

    @NonNull
    @SuppressWarnings("deprecation")
    private Notification getNotification(Context c, int notificationIcon, String notificationMsg, PendingIntent pi) {
        // setLatestEventInfo is looked up by reflection because it no longer exists in newer SDKs.
        // If the lookup or the call fails, a warning is logged and the notification carries only
        // its icon. On success the title is notificationMsg and the text is msg.
        Notification notification = new Notification();
        notification.icon = notificationIcon;
        try {
            Method method = notification.getClass().getMethod("setLatestEventInfo",
                    Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            method.invoke(notification, c, notificationMsg, msg, pi);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            Log.w(TAG, "Method not found", e);
        }

        return notification;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotificationCompactForApi19(Context c, int notificationIcon, String notificationMsg, PendingIntent pi) {
        // The same resource id serves as both the small icon and a decoded large bitmap.
        Bitmap icon = BitmapFactory.decodeResource(c.getResources(), notificationIcon);
        // Build.VERSION.SDK_INT is above 16
        Notification.Builder builder = new Notification.Builder(c)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationMsg)
                .setContentText(msg)
                .setSmallIcon(notificationIcon)
                .setLargeIcon(icon)
                .setContentIntent(pi);
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void notifyCompactForApi25(Context c, int notificationIcon, String notificationMsg, PendingIntent pending) {
        // Creating a channel with an id that already exists does not reset settings the user has
        // changed. Running this on every message therefore keeps a single channel "1", and the
        // light options take effect only when the channel is first created.
        String channelId = "1";
        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, "Channel" + channelId, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        mNotificationManager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(c, channelId);
        Bitmap icon = BitmapFactory.decodeResource(c.getResources(), notificationIcon);
        builder.setSmallIcon(notificationIcon)
                .setLargeIcon(icon)
                .setContentIntent(pending)
                .setContentIntent(pending)
                .setContentTitle(notificationMsg)
                .setContentText(msg)
                .setNumber(3);

        mNotificationManager.notify(0, builder.build());
    }

    @NonNull
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
        return bundle;
    }

    /**
     * Gets launch activity.
     *
     * @param context the context
     * @return the launch activity
     */
    public Class<?> getLaunchActivity(Context context) {
        // Resolves the class that the system would launch for this app. It asks the package
        // manager for the launcher intent and then loads that component's class by name. Any load
        // failure is printed and null is returned.
        String packageName = context.getApplicationContext().getPackageName();

        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        ComponentName componentName = i.getComponent();
        String className = componentName.getClassName();

        Class<?> launchActivity = null;
        try {
            launchActivity = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return launchActivity;
    }

    /**
     * Create igg push message.
     *
     * @param extras the extras
     * @return the igg push message
     */
    public static IGGPushMessage create(Bundle extras) {
        // Null extras give null. Missing keys become null fields, and a null crmInfo still counts
        // as empty when deciding whether to show a notification.
        IGGPushMessage igmsgEntity = null;
        if (extras != null) {
            String msg = extras.getString("msg");
            String crmInfo = extras.getString("m_crm");
            String messageId = extras.getString("m_qid");
            String display = extras.getString("m_display");
            Log.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:"
                    + messageId + ",display:" + display);
            igmsgEntity = new IGGPushMessage(msg, crmInfo, messageId, display);
        }

        return igmsgEntity;
    }

    /**
     * Create igg push message.
     *
     * @param extras the extras
     * @return the igg push message
     */
    public static IGGPushMessage create(JSONObject extras) {
        // "msg" and "m_qid" are required: JSONObject.getString throws when either is missing, and
        // the catch then returns null, as it also does when extras is null. "m_crm" and
        // "m_display" are optional, and absent or JSON-null values become "". Non-string values
        // are converted to text, so a numeric m_qid of 5 becomes "5".
        IGGPushMessage pushMessage = null;
        try {
            String msg = extras.getString("msg");
            String messageId = extras.getString("m_qid");
            String crmInfo = "";
            if (!extras.isNull("m_crm")) {
                crmInfo = extras.getString("m_crm");
            }
            String display = "";
            if (!extras.isNull("m_display")) {
                display = extras.getString("m_display");
            }
            Log.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:"
                    + messageId + ",display:" + display);
            pushMessage = new IGGPushMessage(msg, crmInfo, messageId, display);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pushMessage;
    }

    /**
     * Gets msg.
     *
     * @return the msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Gets crm info.
     *
     * @return the crm info
     */
    public String getCrmInfo() {
        return crmInfo;
    }

    /**
     * Gets message id.
     *
     * @return the message id
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Gets display.
     *
     * @return the display
     */
    public String getDisplay() {
        return display;
    }
}

/*
 * Schedules and shows local notifications. Static methods use the activity stored by init, called
 * from the FCM client's initSDK, to build broadcast intents aimed at this receiver, keyed by an
 * action string and a channel number, and schedule them with AlarmManager; CancelPush rebuilds the
 * same intent to cancel the alarm. When an alarm fires, onReceive posts a notification that opens
 * the target activity, with the action as its text and the channel as its notification id.
 * checkPushOnlineState keeps a per-channel time stamp in preferences and schedules a three-day
 * reminder, while pushMessage posts a notification at once.
 */
package com.evvedor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.GlobeSetting;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.syvitia.castleclash_tw.CastleClash;
import com.syvitia.castleclash.R;

import java.util.Date;

public class CCNativeFCMPuchMessage extends BroadcastReceiver {
    /**
     * Set by init; every static method dereferences it, so init must run before any of them.
     */
    private static Activity mActivity = null;
    private static String TAG = "NativeFCMPuch";

    public static void init(Activity mActivity) {
        CCNativeFCMPuchMessage.mActivity = mActivity;
    }

    /**
     * delay is in seconds: it is multiplied by 1000 and added to elapsedRealtime, so delay 60
     * fires one minute from now and wakes the device. The channel is both the request code and an
     * extra, so each action and channel pair has its own alarm, and calling again for the same
     * pair replaces the earlier alarm.
     */
    public static void NativePushMessage(String action, long delay, int channel) {
        try {
            Intent intent = new Intent(mActivity, CCNativeFCMPuchMessage.class);
            intent.setAction(action);
            intent.putExtra("channel", channel);

            PendingIntent alarmSender = null;
            // Below API 23 FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent;
            // from API 23 on the PendingIntent is created immutable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmSender = PendingIntent.getBroadcast(mActivity, channel, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                alarmSender = PendingIntent.getBroadcast(mActivity, channel, intent, PendingIntent.FLAG_IMMUTABLE);
            }

    /*** Alarm manager ***/
            AlarmManager am = (AlarmManager) mActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

    /*** set alarm ***/
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay * 1000, alarmSender);
        } catch (Exception e) {
            Log.d(GlobeSetting.TAG + TAG, e.toString());
        }
    }

    /**
     * Rebuilds the intent with the same component, action and channel request code as
     * NativePushMessage, because AlarmManager cancels by a matching PendingIntent.
     */
    public static void CancelPush(String action, int channel) {
        try {
            Intent intent = new Intent(mActivity, CCNativeFCMPuchMessage.class);
            intent.setAction(action);
            intent.putExtra("channel", channel);

    /*** Alarm manager ***/
            PendingIntent sender = null;
            // Below API 23 FLAG_NO_CREATE yields null when no matching intent exists, which the
            // null branch logs; from API 23 on a PendingIntent is always returned and cancel is
            // called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                sender = PendingIntent.getBroadcast(mActivity.getApplicationContext(),
                        channel, intent, PendingIntent.FLAG_NO_CREATE);
            } else {
                sender = PendingIntent.getBroadcast(mActivity.getApplicationContext(),
                        channel, intent, PendingIntent.FLAG_IMMUTABLE);
            }
            AlarmManager alarmManager = (AlarmManager) mActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            if (sender != null) {
                Log.d(GlobeSetting.TAG + TAG, "cancel alarm");
                alarmManager.cancel(sender);
            } else {
                Log.d(GlobeSetting.TAG + TAG, "sender == null");
            }
        } catch (Exception e) {
            Log.d(GlobeSetting.TAG + TAG, e.toString());
        }
    }

    private static int getSDKINT29SmallIcon() {
        // Uses push_icon from API 29 (Q) onward and ic_launcher below that.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? R.drawable.push_icon : R.drawable.ic_launcher;
    }

    /**
     * Schedules the push for this channel three days from now; the stored
     * time is refreshed and the old alarm cancelled if none was stored or
     * it is less than three days old.
     */
    public static void checkPushOnlineState(String action, int channel) {

        // Per-channel key, so channel 2 gives NotificationOnline2; the stored value is seconds
        // since the epoch.
        String key = "NotificationOnline" + String.valueOf(channel);
        long lastTime = PreferencesUtils.getLong(mActivity, key);
        long now = new Date().getTime() / 1000;

        // 3 * 24 * 3600 is 259200 seconds. A missing stamp (0 or less) or one under three days
        // old, such as one stored 100000 seconds ago, is reset to now and the existing alarm is
        // cancelled; once 259200 seconds or more have passed the stamp is left unchanged.
        if (lastTime <= 0 || (now - lastTime) < 3 * 24 * 3600) {
            PreferencesUtils.putLong(mActivity, key, now);
            CancelPush(action, channel);
        }
        // Scheduled on every call; NativePushMessage takes seconds, so this fires three days after
        // the call.
        NativePushMessage(action, 3 * 24 * 3600, channel);
    }

    /**
     * Posts the notification immediately instead of scheduling an alarm; the intent opens the
     * target activity carrying the channel and action.
     */
    public static void pushMessage(String action, int channel) {
        try {
            Intent intent = new Intent(mActivity, CastleClash.class);
            intent.setAction(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("channel", channel);
            StartPush(mActivity.getApplicationContext(), intent, channel, action);
        } catch (Exception e) {
            Log.d(GlobeSetting.TAG + TAG, e.toString());
        }
    }


    /**
     * text becomes the notification body and channel the notification id, so posting again on the
     * same channel replaces the earlier notification.
     */
    private static void StartPush(Context context, Intent intent, int channel, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }

        Notification notification;
        // The package name serves as the single channel id for all notifications; on API 26+ the
        // channel is created at low importance, and creating an existing channel again has no
        // effect.
        String channelID = context.getPackageName();
        String channelName = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(context, channelID)
                    .setChannelId(channelID)
                    .setContentTitle(channelName)
                    .setContentText(text)
                    .setSmallIcon(getSDKINT29SmallIcon())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context, channelID)
                    .setChannelId(channelID)
                    .setContentTitle(channelName)
                    .setContentText(text)
                    .setSmallIcon(getSDKINT29SmallIcon())
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setOngoing(true)
                    .build();
        }
        // FLAG_AUTO_CANCEL is added after building on both paths, so tapping dismisses the
        // notification even though it is built as ongoing and, on API 26+, with
        // setAutoCancel(false).
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(channel, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent _intent = new Intent(context, CastleClash.class);
            _intent.putExtra("channel", intent.getIntExtra("channel", 1));
            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _intent.setAction(intent.getAction());
            Log.d(GlobeSetting.TAG + TAG, "onReceive:" + intent.getAction());
            StartPush(context, _intent, intent.getIntExtra("channel", 1), intent.getAction());
        } catch (Exception e) {
            Log.d(GlobeSetting.TAG + TAG, e.toString());
        }
    }
}

/*
 * Schedules and cancels the next-day reminder alarm. startNotify sets a wake-up alarm 36 hours
 * ahead whose broadcast reaches GCMBroadcastReceiver with the next-day action and from there
 * GCMIntentService. cancelNotify and checkNotify remove the alarm by rebuilding an equal
 * PendingIntent.
 */
package com.jalnelin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syvitia.castleclash.R;

import java.util.Calendar;

public class NotifyTool {
	public static void startAlarmNotify(Context mContext, String action) {
		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// From Android M, setExactAndAllowWhileIdle lets the alarm fire during Doze. KitKat
		// through Lollipop use setExact, because set became inexact there. Older releases use set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getNextTime(), getAlarmPendingIntent(mContext,action));
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, getNextTime(), getAlarmPendingIntent(mContext,action));
		}else {
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, getNextTime(), getAlarmPendingIntent(mContext,action));
		}
	}

	public static PendingIntent getAlarmPendingIntent(Context mContext, String action) {
		Intent intent = new Intent(mContext, GCMBroadcastReceiver.class);
		intent.setAction(action);
		// Request code 0 and no flag but the mutability one make the same action yield an equal PendingIntent.
		// Rescheduling replaces the previous alarm, and cancelNotify() can match it.
		return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE); // the alarm adds its count
	}

	public static void startNotify(Context mContext) {
		startAlarmNotify(mContext, mContext.getString(R.string.GCMIntentService_Nextday));
	}

	public static void cancelNotify(Context mContext) {
		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(getAlarmPendingIntent(mContext, mContext.getString(R.string.GCMIntentService_Nextday)));
	}

	public static void checkNotify(Context mContext) {
		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The null check only guards this lookup; cancelNotify fetches the alarm service again
		// itself.
		if (mAlarmManager != null) {
			cancelNotify(mContext);
		}
	}

	private static long getNextTime() {
		Calendar c = Calendar.getInstance();
		// Calendar.HOUR adds 36 hours of local time regardless of AM/PM. For example, 10:00 on
		// Monday gives 22:00 on Tuesday.
		c.add(Calendar.HOUR, 36);// 36 hours later
		return c.getTimeInMillis();
	}
}

/*
 * Schedules and cancels one-shot alarms that broadcast the next-day action to
 * GCMBroadcastReceiver. Cancelling works by rebuilding an equal PendingIntent (same receiver,
 * action and request code 0), which AlarmManager matches against the scheduled one.
 */
package com.melvirex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalnelin.GCMBroadcastReceiver;

import java.util.Calendar;

public class NotifyTool{
	public static final String nextDayAction = "com.syvitia.castleclash_tw.CastleClash.nextday";
	public static void startAlarmNotify(Context context,String action){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device, and set replaces any pending alarm
		// with a matching intent.
		am.set(AlarmManager.RTC_WAKEUP, getNextTime(), getAlarmPendingIntent(context,action));
	}
	
	public static PendingIntent getAlarmPendingIntent(Context context,String action){
		System.out.println("--------getAlarmPendingIntent-------");
		Intent alermIntent = new Intent(context,GCMBroadcastReceiver.class);
		alermIntent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, alermIntent, PendingIntent.FLAG_MUTABLE); // the alarm adds its count
	}
	
	public static void startNotify(Context context){
		System.out.println("--------startNotify-------");
		startAlarmNotify(context,nextDayAction);
	}
	
	
	/**
	 * Cancels only alarms scheduled with nextDayAction.
	 */
	public static void cancelNotify(Context context){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmPendingIntent(context,nextDayAction));
	}
	
	/**
	 * Cancels whenever the alarm service is available, without rescheduling.
	 */
	public static void checkNotify(Context context){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if(am!=null){
			cancelNotify(context);
		}
	}
	
	private static long getNextTime(){
		Calendar nextDayCal = Calendar.getInstance();
		// Adding 36 hours moves, for example, 9:00 Monday to 21:00 Tuesday.
		nextDayCal.add(Calendar.HOUR, 36);//36 hours from now
		return nextDayCal.getTimeInMillis();
	}
}

/*
 * Turns push and alarm intents into status-bar notifications. Work arrives through enqueueWork and
 * onHandleWork, and onMessageReceive then picks the text. The next-day alarm action gets one of
 * three offline notices at random with status 1. Any other intent needs a "msg" extra and gets
 * status 0. generateNotification builds a tap action that either broadcasts to
 * NotificationClickReceiver (status 1) or opens CastleClash with the qid and a status of 4 or 5,
 * then posts the notification.
 */
package com.jalnelin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.InvokeHelper;
import com.syvitia.castleclash_tw.CastleClash;
import com.syvitia.castleclash.R;

import java.util.Random;

public class GCMIntentService extends JobIntentService {
	private static final String TAG = "GCMIntentServiceTag";
	/**
	 * The job id is a string resource parsed as an integer, so a non-numeric value throws
	 * NumberFormatException. Every enqueue uses the same id, so all work shares one job.
	 */
	static void enqueueWork(Context context, Intent intent) {
		String jobID = context.getString(R.string.GCMIntentService_JOB_ID);
		enqueueWork(context, GCMIntentService.class, Integer.valueOf(jobID), intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		// A null intent or empty extras returns quietly. Exceptions from onMessageReceive are
		// printed rather than rethrown, so one bad message does not end the job with an error.
		if(intent == null || intent.getExtras()==null){
			return;
		}
		try {
			onMessageReceive(getApplicationContext(),intent);
		}catch (Exception e){
			System.out.println("========== GCMIntentService.onHandleWork Err ==========");
			e.printStackTrace();
		}
	}

	public static void onMessageReceive(Context context, Intent intent) {
		Log.e(TAG, "\uff1aReceived message");
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.e(TAG, "bundle is null ");
			return;
		}

		String qid = extras.getString("m_qid");
		String message;
		int status = 0;
		// Matching the resource string ties this branch to the action that NotifyTool schedules.
		if (intent.getAction().equals(context.getString(R.string.GCMIntentService_Nextday))) {
			message = "";
			final Random ranNum = new Random();
			// nextInt(3) yields 0, 1 or 2, so every outcome assigns one of the three notices.
			int pick = ranNum.nextInt(3);
			switch (pick) {
				case 0:
					message = context.getString(R.string.OffLineNotice1);
					break;
				case 1:
					message = context.getString(R.string.OffLineNotice2);
					break;
				case 2:
					message = context.getString(R.string.OffLineNotice3);
					break;
			}
			status = 1;
		} else {
			// An intent without a "msg" extra posts nothing.
			if (intent.getExtras() == null || !intent.getExtras().containsKey("msg")) {
				return;
			}

			message = intent.getStringExtra("msg");
			status = 0;
		}

		System.out.println("========== onMessageReceive qid="+qid);
		System.out.println("========== onMessageReceive message="+message);
		generateNotification(context, message, qid, status);
	}

	public static void callmessage(Context context, String message, String qid, int status){
		generateNotification(context, message, qid, status);
	}

	public static void generateNotification(Context context, String message, String qid, int status) {
		long when = System.currentTimeMillis();

		String appName = context.getString(com.syvitia.sdk.output.R.string.app_name);
		Log.e(TAG, "message = " + message + "qid = " + qid);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent gameIntent = null;
		PendingIntent contentIntent;
		// Only the alarm branch passes status 1. Any other value, including values from
		// callmessage, takes the else branch.
		if(status==1) {
			//just open the game
			gameIntent = new Intent(context, NotificationClickReceiver.class);
			// The current time cast to int is the request code here and the notification id below.
			// Each post therefore gets its own PendingIntent and notification rather than
			// replacing an earlier one.
			contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), gameIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}else{
			//open game and pass qid
			gameIntent = new Intent(context, CastleClash.class);
			gameIntent.putExtra("qid",qid);
			// The incoming status is overwritten: 4 when InvokeHelper.GameInstance is null, 5
			// otherwise.
			status = (InvokeHelper.GameInstance==null)?4:5;
			gameIntent.putExtra("status", status);

			contentIntent = PendingIntent.getActivity(context,
					(int) System.currentTimeMillis(), gameIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		}

		gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Notification noti = null;
		int NotificationID = (int) System.currentTimeMillis();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.e(TAG, "API > 26");
			// Creating the channel on every post is allowed. If a channel with this id already
			// exists, the call does not change its importance.
			NotificationChannel channel = new NotificationChannel(context.getString(R.string.GCMIntentService_CHANNEL_ID), appName,
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			noti = new Notification.Builder(context, context.getString(R.string.GCMIntentService_CHANNEL_ID))
					.setChannelId(context.getString(R.string.GCMIntentService_CHANNEL_ID))
					.setContentTitle(appName)
					.setContentText(message)
					.setSmallIcon(getSDKINT29SmallIcon())
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
					.build();
		} else {
			Log.e(TAG, "API < 26");
			noti = new NotificationCompat.Builder(context, context.getString(R.string.GCMIntentService_CHANNEL_ID))
					.setContentIntent(contentIntent)
					.setContentTitle(appName)
					.setContentText(message)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setChannelId(context.getString(R.string.GCMIntentService_CHANNEL_ID))
					.build();
		}

		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NotificationID, noti);
	}

	// API 29 and above use the dedicated push icon
	private static int getSDKINT29SmallIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return R.drawable.push_icon;
		} else {
			return R.drawable.ic_launcher;
		}
	}
}

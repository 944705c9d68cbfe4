/*
 * Routes cloud-messaging broadcasts and alarm intents. Registration broadcasts run on a background
 * thread that reports the registration id and device identifiers through RegisterDevice. Every
 * other action is handed to GCMIntentService: queued as a job on Android O and later, or started
 * as a wakeful service before that. NotifyTool's alarms target this receiver, so their next-day
 * action arrives through the non-registration path.
 */
package com.jalnelin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.InvokeHelper;
import com.RegisterDevice;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver{
	private static final String TAG = "GcmBroadcastServiceTag";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Registration runs on a new thread so onReceive returns at once. Exceptions thrown there
		// are only printed.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			new Thread( new Runnable() {
				@Override
				public void run() {
					try {
                        handleRegistration(context, intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			handleMessage(context, intent);
		}
	}

	public void handleMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("msg");
		String qid = intent.getExtras().getString("m_qid");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O, background service starts are restricted, so the intent is queued
			// through JobIntentService instead.
			GCMIntentService.enqueueWork(context, intent);
		} else {
			ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
			startWakefulService(context, (intent.setComponent(comp)));
		}
	}

	public void handleRegistration(Context context, Intent intent) {
		System.out.println("GcmBroadcastServiceTag--------handleRegistration------");
		String registration = intent.getStringExtra("registration_id");
		String serialId = InvokeHelper.getMobileSerialId();
		String androidId = InvokeHelper.GetAndroidId();
		String language = InvokeHelper.getLanguage();
		// Registers for the player InvokeHelper.RegisterGCM last named.
		RegisterDevice.register(context, InvokeHelper.Register_IGG_ID,
				getPushType(), registration, InvokeHelper.tz, InvokeHelper.country, serialId, InvokeHelper.advertisingId, language);
	}


    /**
     * 6 is returned on Amazon devices and 3 on all others. The value is passed to
     * RegisterDevice.register as the push type.
     */
    protected int getPushType() {
        if(InvokeHelper.IsAmazon()){
            return 6;
        }
        return 3;
    }
	

}

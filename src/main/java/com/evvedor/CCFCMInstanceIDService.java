/*
 * Receives Firebase Cloud Messaging callbacks. Data payloads go to SDKManager and IGGTSHTicket,
 * and notification payloads are only logged. Each refreshed token is passed to the push helper,
 * AFEventManager and SDKManager, in that order.
 */
package com.evvedor;

import android.util.Log;

import androidx.annotation.NonNull;

import com.IGGTSHTicket;
import com.SDKManager;
import com.af.AFEventManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CCFCMInstanceIDService extends FirebaseMessagingService {

	private static final String TAG = "FCMInstanceIDService";

	public CCFCMInstanceIDService() {
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Log.d(TAG, "From:" + remoteMessage);
		// An empty data map is skipped, so a notification-only message reaches neither SDKManager
		// nor IGGTSHTicket.
		if (remoteMessage.getData().size() > 0) {
			SDKManager.getInstance().setAdmobUserLevelProperty(remoteMessage.getData());
			IGGTSHTicket.FCMMessageReceived(getApplication(), remoteMessage.getData());
		}
		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	@Override
	public void onNewToken(String token) {
		System.out.println("====================================== onNewToken token:" + token);
		CCFCMPushNotification.sharedInstance().onNewToken();
		AFEventManager.installNewToken(token);
		SDKManager.getInstance().saveAdmobToken(token);
	}
}

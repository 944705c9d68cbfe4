/*
 * Turns an incoming FCM data message into an Intent whose extras carry the msg, m_qid, m_display
 * and m_crm values, and hands it to the handler a subclass supplies. Messages with an empty data
 * map are only logged.
 */
package com.syvitia.sdk.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            Map<String,String> data = remoteMessage.getData();
            // Absent keys yield null, and these are put into the bundle as null strings rather
            // than left out; any other data keys are dropped.
            String msg = data.get("msg");
            String m_qid = data.get("m_qid");
            String m_display = data.get("m_display");
            String m_crm = data.get("m_crm");

            bundle.putString("msg", msg);
            bundle.putString("m_qid", m_qid);
            bundle.putString("m_display", m_display);
            bundle.putString("m_crm", m_crm);
            intent.putExtras(bundle);

            // With no handler the message is dropped without any log entry.
            IGGPushMessageHandler msgHandler = getIGGPushMessageHandler();
            if(msgHandler != null){
                msgHandler.handle(intent);
            }
        }

    }

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();
}

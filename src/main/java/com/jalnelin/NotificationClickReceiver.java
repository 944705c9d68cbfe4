/*
 * Handles a tap on the offline reminder. It reads the stored "iggid" preference, calls
 * NetTool.getConfigXml with "GameID", and starts CastleClash in a new task with that id as the
 * "offlineuserid" extra.
 */
package com.jalnelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.wegamers.auth.NetTool;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.syvitia.castleclash_tw.CastleClash;

public class NotificationClickReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {
		String iggid = PreferencesUtils.getString(context, "iggid");
		NetTool.getConfigXml(context, "GameID");
		Intent mIntent = new Intent(context, CastleClash.class);// this get main activity
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("offlineuserid",iggid);
		context.startActivity(mIntent); 
	}	
}

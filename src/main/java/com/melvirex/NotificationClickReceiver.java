/*
 * Handles taps on a shown notification by starting the CastleClash activity in a new task, passing
 * the stored "iggid" preference as its "offlineuserid" extra.
 */
package com.melvirex;

import com.syvitia.android.wegamers.auth.NetTool;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitia.castleclash_tw.CastleClash;

/***
 * 推送显示点击接收类
 */
public class NotificationClickReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String iggid = PreferencesUtils.getString(context, "iggid");
		NetTool.getConfigXml(context, "GameID");
		// A receiver's context is not an activity, so starting one from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		Intent openGame=new Intent(context,CastleClash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 openGame.putExtra("offlineuserid", iggid);
		 context.startActivity(openGame);
	}
}

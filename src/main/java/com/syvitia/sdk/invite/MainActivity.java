/*
 * Starts an invite as soon as it is created, using fixed strings and the default locale.
 */
package com.syvitia.sdk.invite;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//用IGG_inviteSDK发送邀请信息
		InviteManager.invite(this, "title", "content","gameid");
	}

}

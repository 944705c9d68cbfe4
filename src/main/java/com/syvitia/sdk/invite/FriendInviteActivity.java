package com.syvitia.sdk.invite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The screen InviteManager.invite opens: the invite targets of the templates as icons, and a
 * button that offers the device's other share apps.
 */
public class FriendInviteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_invite);
		try {
			InviteManager.getInstance().addRecommend(this, (LinearLayout) findViewById(R.id.ll_invite_targets));
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.bt_invite_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteManager.getInstance().addMoreInvate();
			}
		});
	}
}

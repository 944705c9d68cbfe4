/*
 * Reads the stored user id, access key and game id from PreferencesUtils and fetches an auth code
 * over HTTP on a new thread. The result goes to WeGamersIMAuth.responseAuthResult. An empty stored
 * id reports code 1 at once on the caller's thread. A network or parsing failure only shows a
 * toast and reports no result, so the caller's own timeout has to end the wait.
 */
package com.syvitia.android.wegamers.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

public class AuthRequest {

	public void getGameAuthInfo(final Context context) {
		String iggId = PreferencesUtils.getString(context, "wegamers_iggid");
		String signKey = PreferencesUtils.getString(context,
				"wegamers_accessKey");
		String gameId = PreferencesUtils.getString(context, "wegamers_gameid");
		System.out.println("iggid is " + iggId);
		System.out.println("gameid is " + gameId);
		// PreferencesUtils returns "" for a missing key, so an absent id ends up here rather than
		// throwing.
		if (iggId.isEmpty()) {
			Log.d("AuthRequestReceiver", "onReceive: auth request ERR_UNLOGIN");
			WeGamersIMAuth.responseAuthResult(1, null);
		} else {
			doBind(context, iggId, signKey, gameId);
		}

	}

	private void doBind(final Context context, final String iggid,
			final String signkey, final String gameid) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {

					String token;

					try {
						// Each stored value is passed through Uri.encode so reserved characters
						// cannot break the query string.
						String url = "http://login.example/permission/request?app_id=YOUR_APP_ID&game_id="
								+ Uri.encode(gameid)
								+ "&igg_id="
								+ Uri.encode(iggid)
								+ "&access_key="
								+ Uri.encode(signkey);
						String result = NetTool.executeHttpGet(url);
						JSONObject jsonobject = new JSONObject(result);
						// The response must hold a "result" object with an "auth_code" string. A
						// missing key throws JSONException and falls into the catch below.
						jsonobject = jsonobject.getJSONObject("result");
						token = jsonobject.getString("auth_code");
						System.out.println("gameid is " + gameid);
						System.out.println("iggid is " + iggid);
						AuthInfo authinfo = new AuthInfo();
						authinfo.setGameId(gameid);
						authinfo.setGameUserId(iggid);
						authinfo.setToken(token);
						// The stored id fills both the game user id and the user id fields.
						authinfo.setUserIggId(iggid);
						Log.d("AuthRequestReceiver",
								"onReceive: auth request AUTH_OK");
						// Runs on the worker thread, so the registered listener must switch
						// threads itself.
						WeGamersIMAuth.responseAuthResult(0, authinfo);

					} catch (Exception e) {
						e.printStackTrace();
						final String message = e.getMessage();
						// A Toast needs a looper thread, so it is posted to the main looper from
						// here.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Passes auth results from the request to the screen through a single static listener, and sends
 * the final result out of the app as a broadcast. The result is packed into JSON with an error
 * code and five auth fields, encrypted with DesUtils, and added to a custom-scheme URI. That URI
 * is sent to one fixed receiver component. Setting a new listener replaces the old one, and a
 * result that arrives with no listener is dropped.
 */
package com.syvitia.android.wegamers.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class WeGamersIMAuth {
	private static IAuthResponse mAuthResponse;

	public static void setAuthResponse(IAuthResponse auth) {
		mAuthResponse = auth;
	}

	/**
	 * Calls the listener on whatever thread calls this method; any thread switch is left to the
	 * listener.
	 */
	public static void responseAuthResult(int iRet, AuthInfo info) {
		if (mAuthResponse != null) {
			mAuthResponse.onComplete(iRet, info);
		}
	}

	public static void sendAuthInfo(Context context, int errCode,
			AuthInfo authInfo) {

		String authInfoJson = authInfo2Json(errCode, authInfo);
		sendBroadcast(context, authInfoJson);

	}

	private static String authInfo2Json(int errCode, AuthInfo authInfo) {
		JSONObject json = new JSONObject();

		String token = "";
		String userIggId = "";
		String gameUserId = "";
		String gameId = "";
		String pkgname = "";
		// With no auth info every field stays "", so error results still carry the full set of
		// keys.
		if (authInfo != null) {
			token = authInfo.getToken();
			userIggId = authInfo.getUserIggId();
			gameUserId = authInfo.getGameUserId();
			gameId = authInfo.getGameId();
			pkgname = authInfo.getPackageName();
		}

		try {
			json.put("ERR_CODE", errCode);
			json.put("AUTH_TOKEN", token);
			json.put("AUTH_USERIGGID", userIggId);
			json.put("AUTH_GAMEUSERID", gameUserId);
			json.put("AUTH_GAMEID", gameId);
			json.put("AUTH_PACKAGENAME", pkgname);

			String jsonString = json.toString();

			DesUtils d = new DesUtils("IGG_AUTH_KEY");
			jsonString = d.encrypt(jsonString);

			return jsonString;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static void sendBroadcast(Context context, String info) {

		// The encrypted payload becomes the last path segment of the URI.
		Uri data = Uri.parse("wegamersauth://igg.android.wegamers/respones/"
				+ info);

		Intent intent = new Intent(Intent.ACTION_VIEW, data);
		// The explicit component sends the broadcast only to that receiver class in that package.
		intent.setComponent(new ComponentName("com.syvitia.android.wegamers",
				"com.syvitia.android.authlib.AuthReceiver"));
		context.sendBroadcast(intent);

	}

}

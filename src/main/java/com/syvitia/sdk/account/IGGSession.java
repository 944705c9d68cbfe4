/*
 * Keeps one logged-in account session whose fields mirror a key-value store named
 * "igg_login_session". Each field setter writes through to that store at once, and
 * restoreAsCurrent rebuilds a session from it and publishes it in the static currentSession.
 * quickCreate writes every field and then re-reads them, so the verify time is turned from a
 * millisecond timestamp into UTC text on write and back into local text on read. verifyIfNeed uses
 * the stored verify time and a last-refresh timestamp to decide whether to call the access-token
 * endpoint, and on success it rewrites the session with a new expiry. The other request methods
 * each send the access key to a UMS endpoint and map transport errors, nonzero server codes and
 * JSON failures to separate exception codes, with server code 910 also reported through IGGLogin
 * as session expiry.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceRequest.Builder;
import com.syvitia.sdk.service.request.IGGServiceRequest.IGGServiceRequestFinishListener;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.MD5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so callers get instances only from quickCreate, generateSession or
 * restoreAsCurrent.
 */
public class IGGSession
{
	/**
	 * Interface for getting the user account information.
	 */
	public interface IGGAccountInfoListener
	{
		/**
		 * This finction is called when getting user account information completes.
		 *
		 * @param ex		An IGGException object describing the error occurred during request.
		 *
		 * @param info		A string of user account information in JSON format.
		 */
		public void onComplete(IGGException ex, String info);
	}

	/**
	 * Listener of verifying access token.
	 */
	public interface IGGVerifyAccessTokenListener
	{
		/**
		 * This finction is called when verify access token completes.
		 *
		 * @param ex		An IGGException object describing the error occurred during request.
		 *
		 * @param isValid	Whether the access token is still valid or not.
		 *
		 * @param info		A string of user including "iggid" and "lifecycle" in JSON format.
		 */
		public void onComplete(IGGException ex, boolean isValid, String info);
	}

	/**
	 * Check Session Listener.
	 */
	public interface IGGSessionListener
	{
		/**
		 * This finction is called after verifying whether the session is valid or not.
		 *
		 * @param ex		An IGGException object describing the error occurred during process.
		 *
		 * @param expired	Whether the session is expired or not.
		 *
		 * @param refreshed	Wheter the session is refreshed or not.
		 *
		 * @param session	A IGGSession object.
		 */
		public void onSessionExpired(IGGException ex, boolean expired, boolean refreshed, IGGSession session);
	}
	
	
	public static final String TAG = "IGGSession";
	/**
	 * Storage key for the epoch-millisecond time at which verifyIfNeed last chose to re-verify the
	 * access token; it sits in the same store as the session fields.
	 */
	private static final String lastRefreshTimestampKey = "igg_last_refresh_session_timestamp";
	/**
	 * Caller-supplied extras share the session's store, so their keys get this prefix; for example
	 * an extra "region" is stored under "com.syvitia.sdk.account.session.extra.region", and
	 * getExtra strips the prefix again.
	 */
	private static final String extraKeyPrefix = "com.syvitia.sdk.account.session.extra.";
	/**
	 * Every instance and every restoreAsCurrent call opens this same named store, so a setter
	 * called on any instance changes what the next restore reads.
	 */
	public static final String storageName = "igg_login_session";
	/**
	 * Replaced on every restoreAsCurrent call (and so by quickCreate) and set to null by
	 * invalidateCurrentSession; notifySessionExpiredIfNeeded passes this static value, not the
	 * instance that made the request.
	 */
	public static IGGSession currentSession;

	/**
	 * Opened by the constructor; all persistence of this instance goes through it.
	 */
	private LocalStorage storage;

	private IGGLoginType loginType;

	private String iggId;

	private String accesskey;

	/**
	 * On a restored session this holds local time text, or "" when none was stored; verifyIfNeed
	 * parses it with the pattern yyyy-MM-dd HH:mm:ss.
	 */
	private String timeToVerify;

	private boolean hasBind;

	private String thirdPlatformId;

	private String thirdPlatformAccessKey;

	/**
	 * Hides a secret value in log output, only telling whether it is set.
	 */
	private static String maskSecret(String value)
	{
		// Returns "" for null or empty and "***" otherwise, so log lines show whether a key is set
		// without showing its content.
		return (value == null || value.equals("")) ? "" : "***";
	}

	/**
	 * Writes every field through the setters, then returns a fresh restore instead of the local
	 * object, so the caller gets the values as stored and currentSession is replaced. loginType
	 * and timeToVerify must be non-null; a non-empty timeToVerify is an epoch-millisecond count in
	 * text, as the callers in this class build it with ""+long.
	 */
	public static IGGSession quickCreate(IGGLoginType loginType, String IGGId, String accesskey, boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId)
	{
		IGGSession session = new IGGSession();

		session.setLoginType(loginType);
		session.setIGGId(IGGId);
		session.setAccesskey(accesskey);
		session.setHasBind(hasBind);
		session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
		session.setThirdPlatformId(thirdPlatformId);
		// An empty time means no expiry is known and is stored unchanged; any other value becomes
		// UTC text here, and restoreAsCurrent turns it back into local time.
		if(!timeToVerify.equals("")){
			timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
		}
		session.setTimeToVerify(timeToVerify);
		Log.d(TAG, "quickCreate => loginType: " + loginType.name() +
				"|IGGId: "  + IGGId +
				"|accesskey: " + maskSecret(accesskey) +
				"|hasBind: " + hasBind +
				"|timeToVerify(UTC):" + timeToVerify +
				"|thirdPlatformAccessKey:" + maskSecret(session.thirdPlatformAccessKey) +
				"|thirdPlatformId:" + session.thirdPlatformId);

		// The session object built above is dropped; its setters already persisted everything, and
		// the restored copy is what becomes current.
		return IGGSession.restoreAsCurrent();
	}

	/**
	 * Builds a session only in memory: nothing is written to storage, currentSession is untouched,
	 * timeToVerify is kept as given without conversion, and null values are kept rather than
	 * turned into empty strings as the setters do.
	 */
	public static IGGSession generateSession(IGGLoginType loginType, String IGGId, String accesskey, boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId){
		IGGSession session = new IGGSession();
		session.loginType = loginType;
		session.iggId = IGGId;
		session.accesskey = accesskey;
		session.hasBind = hasBind;
		session.timeToVerify = timeToVerify;
		session.thirdPlatformAccessKey = thirdPlatformAccessKey;
		session.thirdPlatformId = thirdPlatformId;
		return session;
	}

	/**
	 * Rather than deleting the stored session, rewrites it with an expiry two days in the past,
	 * then clears currentSession and returns null.
	 */
	public static IGGSession invalidateCurrentSession()
	{
		Log.d(TAG, "invalidateCurrentSession");

		expireStoredSession();

		// This must come after expireStoredSession, because the restoreAsCurrent and quickCreate
		// calls inside it set currentSession again.
		currentSession = null;

		return currentSession;
	}
	
	
	private static void expireStoredSession(){
		// 172800000 ms = 48 × 3,600,000 ms, so the stored time lies two days before now and
		// verifyIfNeed's currentTime >= expireTime test reports the session as expired.
		long expireTime = new Date().getTime() - 172800000L; //2 days
		Log.e(TAG, "expireTime:"+expireTime+" "+DeviceUtil.timestampToUTC(""+expireTime));
		// The stored session is read first so that every field except the expiry is written back
		// unchanged.
		IGGSession storedSession = IGGSession.restoreAsCurrent();
		Log.e(TAG, "session.getTimeToVerify(): "+storedSession.getTimeToVerify());
		
		// The past time is passed as millisecond text; quickCreate converts it to UTC before
		// storing it.
		IGGSession.quickCreate(storedSession.loginType, storedSession.getIGGId(), storedSession.accesskey, storedSession.hasBind, ""+expireTime, storedSession.thirdPlatformAccessKey, storedSession.thirdPlatformId);
	}

	/**
	 * Builds a session from the shared store and makes it current. Each call opens the store anew,
	 * so it always reflects the latest writes made by any instance.
	 */
	public static IGGSession restoreAsCurrent()
	{
		LocalStorage storage = new LocalStorage(DRARIZO.sharedInstance().getApplication(), storageName);

		IGGLoginType type;

		try
		{
			// A stored name that is not an IGGLoginType constant makes valueOf throw
			// IllegalArgumentException, which falls back to NONE so that isValid rejects the
			// session.
			type = IGGLoginType.valueOf(storage.readString("loginType"));
		}
		catch (IllegalArgumentException e)
		{
			type = IGGLoginType.NONE;
		}

		IGGSession session = new IGGSession();

		session.loginType = type;
		session.iggId = storage.readString("IGGId");
		session.accesskey = storage.readString("accesskey");
		session.hasBind = storage.readBoolean("hasBind");
		session.thirdPlatformAccessKey = storage.readString("thirdPlatformAccessKey");
		session.thirdPlatformId = storage.readString("thirdPlatformId");
		Log.d(TAG, "read local storage UTC Time:"+storage.readString("timetoverify"));
		// An empty stored time stays empty; any other value is converted from the stored UTC text
		// to local time.
		if(!storage.readString("timetoverify").equals("")){
			session.timeToVerify = DeviceUtil.UTCTimeToLocal(storage.readString("timetoverify"));
		}else{
			session.timeToVerify = "";
		}
		
		Log.d(TAG, "restoreAsCurrent=>loginType: " + type.name() +
				"|IGGId: "  + session.iggId +
				"|accesskey: " + maskSecret(session.accesskey) +
				"|hasBind: " + session.hasBind +
				"|timeToVerify(local):" + session.timeToVerify +
				"|thirdPlatformAccessKey:" + maskSecret(session.thirdPlatformAccessKey) +
				"|thirdPlatformId:" + session.thirdPlatformId);

		// The assignment and the return happen together, so every restore replaces the globally
		// visible session.
		return currentSession = session;
	}
	
	/**
	 * Each instance opens its own handle on the same named store; DRARIZO must already hold the
	 * application for this to work.
	 */
	private IGGSession()
	{
		storage = new LocalStorage(DRARIZO.sharedInstance().getApplication(), storageName);
	}

	/**
	 * Verify a session locally and remotely before Login.
	 * @param listener
	 *            It will be invoked when verify session completes.
	 */
	public void verifyIfNeed(final IGGSessionListener listener)
	{
		// The decision is based on a freshly restored session, not on this instance's fields; the
		// verify request below is still sent from this instance, using its own access key.
		final IGGSession session = IGGSession.restoreAsCurrent();
		if(session.isValid()){
			Log.i(TAG,"Session fetched from local storage is valid:");
			session.dumpToLogCat();
			
			String timetoverify = session.getTimeToVerify();
			final String accesskey = session.getAccesskey();
			// Set in two cases: the expiry is known and not yet reached but at least 24 hours have
			// passed since the last refresh, or no expiry is stored but an access key exists.
			boolean needVerify = false;
			try {
				if(!timetoverify.equals("")){
					Date currentTime = new Date();
					// SimpleDateFormat has no time zone set here, so the local text is parsed in
					// the device's default zone, matching the UTCTimeToLocal conversion made at
					// restore.
					Date expireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timetoverify);
		    		Log.i(TAG, currentTime.getTime()+"=>"+expireTime.getTime());
		    		Log.i(TAG, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(currentTime)+"=>"+timetoverify);
		    		
			    	// Reaching the expiry exactly counts as expired; the listener gets
			    	// expired=true and refreshed=false with error 111906 wrapping 7000, and no
			    	// request is sent.
			    	if(currentTime.getTime()>=expireTime.getTime()){
			    		Log.i(TAG,"The current time is greater than the period of time");
			    		listener.onSessionExpired(IGGException.exception("111906","10").underlyingException(IGGException.exception("7000")), (true), (false), (session));
			    	}else{ //更新时间
			    		// Example: now 200,000,000 ms and last refresh 100,000,000 ms give a
			    		// margin of 100,000,000, which is at least 86,400,000, so the token is
			    		// re-verified.
			    		long lastSucceedRefreshTime = storage.readLong(lastRefreshTimestampKey);
			    		long cTime = currentTime.getTime();
			    		long margin = cTime-lastSucceedRefreshTime;
			    		// 86,400,000 ms = 24 × 3,600,000 ms; the test goes by this value, not by
			    		// the one-hour wording in the log text.
			    		if( margin >=86400000L){ //24hours
			    			Log.i(TAG,"The current time period of time of less than One hour away");
			    			needVerify = true;
			    			
			    			// Written before the request finishes, so even a failed verification
			    			// blocks another attempt for the next 24 hours.
			    			storage.writeLong(lastRefreshTimestampKey, cTime);
			    		}else{
			    			Log.i(TAG,"Local seesion normal, not expired");
			    			listener.onSessionExpired(IGGException.noneException(), (false), (false), (session));
			    		}
			    	}
		    	}else{
		    		// With no stored expiry, a present access key forces a server check; with
		    		// neither, the listener gets not-expired, not-refreshed and no error.
		    		if(!accesskey.equals("")){
		    			Log.i(TAG,"Local effective time is empty, Session accessKey is not empty");
		    			needVerify = true;
		    		}else{
		    			Log.i(TAG,"No Local seesion");
		    			listener.onSessionExpired(IGGException.noneException(), (false), (false), (session));
		    		}
		    	}
				// Every branch above either calls the listener once or sets this flag; when it is
				// set, the listener is called only from the asynchronous callback below.
				if(needVerify){
					requestVerifyAccessToken(new IGGVerifyAccessTokenListener() {
						
						@Override
						public void onComplete(IGGException ex, boolean isValid, String info) {
							
							if (!ex.isOccurred() && isValid)
							{
								try {
									JSONObject accessTokenJson = new JSONObject(info);
									String iggId = accessTokenJson.getString("iggid");
									long updatedLifeCycle = accessTokenJson.getLong("lifecycle");
									// lifecycle is in seconds; for example 3600 gives an expiry of
									// now + 3,600,000 ms.
									long updatedExpireTime = System.currentTimeMillis() + updatedLifeCycle * 1000L;
									
									// Rewrites the stored session with the iggid returned by the
									// server, keeping the access key and other fields captured
									// from the restored session; refreshed is still reported as
									// false.
									IGGSession updatedSession = IGGSession.quickCreate(session.loginType, iggId, accesskey, session.hasBind, ""+updatedExpireTime, session.thirdPlatformAccessKey, session.thirdPlatformId);
									Log.i(TAG,"after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
									session.dumpToLogCat();
									listener.onSessionExpired(IGGException.noneException(), (false), (false), (updatedSession));
								} catch (JSONException e) {
									e.printStackTrace();
									// A response data object without iggid or lifecycle is
									// reported with the same 111905/5001 codes used for a
									// malformed response.
									listener.onSessionExpired(IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001")), (false), (false), (session));
								}
							}
							else
							{
								Log.e(TAG,  " Because the network can not connect, accesskey could not be verified");
								// Any verification failure is forwarded with its own exception and
								// expired=false, including a token the server rejected.
								listener.onSessionExpired(ex, (false), (false), (session));
							}
						}
					});
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// Stored time text that does not match yyyy-MM-dd HH:mm:ss ends up here.
				listener.onSessionExpired(IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001")), (false), (false), (session));
			}			
		}else{
			// A session with login type NONE or an empty access key is reported as not expired and
			// with no error, so callers must check validity themselves.
			listener.onSessionExpired(IGGException.noneException(), (false), (false), (session));
		}
	}

	/**
	 * Valid means a login type other than NONE and a non-empty access key; the key is not checked
	 * with the server, and it must be non-null for equals to be called on it.
	 */
	public boolean isValid()
	{
		Log.i(TAG, "In isValid");
		boolean res = loginType != IGGLoginType.NONE && !accesskey.equals("");

		if (res)
		{
			Log.i(TAG, "Session is valid");
		}
		else
		{
			Log.w(TAG, "Session is invalid");
		}
		
		Log.i(TAG, "Out isValid");
		return res;
	}

	/**
	 * Only server code 910 triggers the notice, and it passes the static currentSession, which can
	 * differ from this instance or be null.
	 */
	private void notifySessionExpiredIfNeeded(int code)
	{
		if (code == 910)
		{
			IGGLogin.sharedInstance().notifySessionExpired(currentSession);
		}
	}

	/**
	 * Request detailed user account info.
	 *
	 * @param listener		It will be invoked when getting user account information completes.
	 */
	public void requestAccountInfo(final IGGAccountInfoListener listener)
	{
		// Every request in this class carries the session's access key as access_token; here it is
		// the only parameter.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);

		
		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member"))
				.method(IGGServiceRequest.RequestMethod.GET)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(member)rawResponse:"+response);
						// With no listener the request is still sent and its result is only
						// logged.
						if (listener == null)
						{
							Log.w(TAG, "unset " + IGGAccountInfoListener.class.getSimpleName() + "!");
						}
						else if (ex.isOccurred())
						{
							// Transport errors are translated through the account-info code map,
							// with 112101 passed alongside.
							listener.onComplete(
									IGGException.createException(ex, IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101"),
									null);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								// Responses use an envelope whose error.code is 0 on success; a
								// missing error or data object throws JSONException and is handled
								// below.
								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									String data = json.getJSONObject("data").toString();

									listener.onComplete(IGGException.noneException(), data);
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									// The server code becomes the underlying exception; for
									// example code 910 first triggers the expiry notice and then
									// arrives as 112104 wrapping 910.
									listener.onComplete(
											IGGException.exception("112104", "20").underlyingException(IGGException.exception(code + "")),
											null);
								}
							}
							catch (JSONException e)
							{
								// Malformed JSON or missing keys give 112105 wrapping 5001, so
								// parse failures can be told apart from server rejections.
								e.printStackTrace();
								listener.onComplete(
										IGGException.exception("112105", "10").underlyingException(IGGException.exception("5001")),
										null);
							}
						}
					}
				})
				.build();

		// The call is signed with the game id and secret key held by DRARIZO; the result reaches
		// the caller only through the finish listener above.
		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
				.call(request, new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Told the single-sign-on token that lets a web page of the publisher open as this session.
	 */
	public interface IGGRequestSSOTokenForWebListener
	{
		/**
		 * @param ex		An IGGException object describing the error occurred during request.
		 *
		 * @param ssoToken	The token, or null on error.
		 */
		public void onComplete(IGGException ex, String ssoToken);
	}

	/**
	 * Request a single-sign-on token of this session for the web pages of a target (e.g. "GAME").
	 *
	 * @param target		The web pages the token is for.
	 *
	 * @param listener		It will be invoked when the request completes.
	 */
	public void requestSSOTokenForWeb(String target, final IGGRequestSSOTokenForWebListener listener)
	{
		// target is passed to the server unchanged.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		paras.put("target", target);

		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/sso_token/web"))
				.method(IGGServiceRequest.RequestMethod.POST)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						// Unlike the other requests there is no null check, so the listener must
						// be non-null.
						if (ex.isOccurred())
						{
							listener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.REQUEST_SSO_TOKEN_FOR_WEB_CODE_MAP, "113201"), null);
							return;
						}
						try
						{
							JSONObject json = new JSONObject(response);
							int code = json.getJSONObject("error").getInt("code");
							if (code == 0)
							{
								// A success response without data.sso_token throws JSONException
								// and is reported as 113205.
								listener.onComplete(IGGException.noneException(), json.getJSONObject("data").getString("sso_token"));
							}
							else
							{
								notifySessionExpiredIfNeeded(code);
								listener.onComplete(IGGException.exception("113204", "20").underlyingException(IGGException.exception(code + "")), null);
							}
						}
						catch (JSONException e)
						{
							listener.onComplete(IGGException.exception("113205", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
				.call(request, new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Verify the access token bind to this object is still valid or not.
	 *
	 * @param listener		It will be invoked when verify access token completes.
	 */
	public void requestVerifyAccessToken(final IGGVerifyAccessTokenListener listener)
	{
		// verifyIfNeed depends on this method and reads iggid and lifecycle from the data text it
		// returns.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);

		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token"))
				.method(IGGServiceRequest.RequestMethod.GET)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(access_token)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset " + IGGVerifyAccessTokenListener.class.getSimpleName() + "!");
						}
						else if (ex.isOccurred())
						{
							listener.onComplete(
									IGGException.createException(ex, IGGErrorCodeMaps.REQUEST_VERIFY_ACCESSTOKEN_CODE_MAP, "111901"),
									false,
									null);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								int code = json.getJSONObject("error").getInt("code");

								// Only this path passes isValid=true; every failure path passes
								// false with null info.
								if (code == 0)
								{
									String data = json.getJSONObject("data").toString();

									listener.onComplete(IGGException.noneException(), true, data);
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									listener.onComplete(
											IGGException.exception("111904", "20").underlyingException(IGGException.exception(code + "")),
											false,
											null);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onComplete(
										IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001")),
										false,
										null);
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
				.call(request, new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Results listener of checking whether a third-party account has bind to an IGG ID or not.
	 */
	public interface CheckBoundResultListener
	{
		/**
		 *  This function is called when checking result gets.
		 *  If the queried account has bind, the info will be valued into the results in JSON format.
		 *
		 *  @param ex		An IGGException object describing the error occurred during request.
		 *
		 *  @param results	A list of bind accounts info. If there is no account info, the results will be empty;
		 *                  on failure they will be null.
		 *                  Each account info is represented as a JSON string.
		 */
		void onComplete(IGGException ex, List<String> results);
	}

	/**
	 * Lists the accounts bound to this session; the type filter is added only when platform is
	 * non-empty, and on success the listener gets a list of JSON texts, one per bound account.
	 */
	public void requestBindingProfile(String platform, final CheckBoundResultListener listener)
	{
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		if (!TextUtils.isEmpty(platform))
		{
			paras.put("type", platform);
		}

		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/binding"))
				.method(IGGServiceRequest.RequestMethod.GET)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(member/binding)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset " + CheckBoundResultListener.class.getSimpleName() + "!");
						}
						else if (ex.isOccurred())
						{
							listener.onComplete(IGGException.createException(
									ex,
									IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP,
									"111501"), null);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									List<String> objs = new ArrayList<String>();
									// A null or absent data field gives an empty list, not null,
									// so callers can tell "no bindings" from a failure, which
									// passes null.
									if (!json.isNull("data"))
									{
										JSONArray arr = json.getJSONArray("data");

										for (int i = 0, length = arr.length(); i < length; i++)
										{
											// Each element must be a JSON object; any other
											// element throws JSONException and the whole result
											// becomes 111505.
											JSONObject obj = arr.getJSONObject(i);
											objs.add(obj.toString());
										}
									}

									listener.onComplete(IGGException.noneException(), objs);
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									listener.onComplete(
											IGGException.exception("111504", "20").underlyingException(IGGException.exception(code + "")),
											null);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onComplete(
										IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001")),
										null);
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
		.call(request, new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Listener of a binding request.
	 */
	public interface BindResultListener
	{

		/**
		 * This function is called when the binding processing completes.
		 *
		 * @param ex
		 *            An IGGException object describing the error occurred during request.
		 */
		public void onComplete(IGGException ex);
	}

	/**
	 * Listener of binding a third-party account.
	 */
	public interface IGGBindThirdPartyAccountListener
	{
		/**
		 * This function is called when the binding processing completes.
		 *
		 * @param ex
		 *            An IGGException object describing the error occurred during request.
		 *
		 * @param boundIggId
		 *            "0" on success, the IGG ID the account is already bound to, or empty.
		 */
		public void onComplete(IGGException ex, String boundIggId);
	}

	private interface BindPhoneNumberListener
	{

		/**
		 * This function is called when the binding processing completes.
		 *
		 * @param ex
		 *            An IGGException object describing the error occurred during request.
		 *
		 * @param boundPhoneNo
		 *            The mobile phone number bound.
		 */
		public void onComplete(IGGException ex, String boundPhoneNo);
	}

	/**
	 * Bind a third-party account.
	 *
	 * @param thirdPlatformAuthorizationProfile one third-party user account.
	 *
	 * @param listener It will be invoked when this binding binding completes.
	 */
	public void bindToThirdPartyAccount(IGGThirdPartyAuthorizationProfile thirdPlatformAuthorizationProfile,
			final IGGBindThirdPartyAccountListener listener)
	{
		// The profile is sent as its toString() text under platform_token, with its platform as
		// type.
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		paras.put("platform_token", thirdPlatformAuthorizationProfile.toString());
		paras.put("type", thirdPlatformAuthorizationProfile.getPlatform());

		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
				.method(IGGServiceRequest.RequestMethod.POST)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(binding/platform)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset " + BindResultListener.class.getSimpleName() + "!");
						}
						else if (ex.isOccurred())
						{
							listener.onComplete(IGGException.createException(
									ex,
									IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP,
									"111406"), "");
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									// "0" as the bound id marks success; failures pass either ""
									// or an IGG ID.
									listener.onComplete(IGGException.noneException(), "0");

									return;
								}
								else if(code == 12204)
								{
									String bindIggId =json.getJSONObject("data").getString("bound_iggid");
									listener.onComplete(
											IGGException.exception("111411", "20").underlyingException(IGGException.exception(code + "")),
											bindIggId);
								}
								else
								{
									// Any other nonzero code passes an empty bound id.
									notifySessionExpiredIfNeeded(code);

									listener.onComplete(
											IGGException.exception("111409", "20").underlyingException(IGGException.exception(code + "")),
											"");
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onComplete(
										IGGException.exception("111410", "10").underlyingException(IGGException.exception("5001")),
										"");
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
				.call(request, new IGGCGIServiceLegacyRequest());

	}
	
	/**
	 * Same request pattern for a phone number and verification code; success passes
	 * data.bound_phone_no and every failure passes "".
	 */
	private void bindPhoneNumber(String phoneNo, String verificationCode, final BindPhoneNumberListener listener)
	{
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		paras.put("phone_no", phoneNo);
		paras.put("verification_code", verificationCode);

		
		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/binding"))
				.method(IGGServiceRequest.RequestMethod.POST)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(phone_no/binding)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset " + BindResultListener.class.getSimpleName() + "!");
						}
						else if (ex.isOccurred())
						{
							listener.onComplete(IGGException.createException(
									ex,
									IGGErrorCodeMaps.BIND_MOBILE_PHONENUMBER_CODE_MAP,
									"111401"), "");
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									String boundPhoneNo = json.getJSONObject("data").getString("bound_phone_no");

									listener.onComplete(IGGException.noneException(), boundPhoneNo);
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									listener.onComplete(
											IGGException.exception("111404", "20").underlyingException(IGGException.exception(code + "")),
											"");
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onComplete(
										IGGException.exception("111405", "10").underlyingException(IGGException.exception("5001")),
										"");
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
		.call(request, new IGGCGIServiceLegacyRequest());
	}

	/**
	 * This listener listens for the results of binding an email.
	 */
	public interface IGGBindEmailListener
	{	
		/**
		 * This function is called when an email has been bound or fails to be bound, with a status and error message passed as arguments.
		 * 
		 * @param ex
		 *            An IGGException object describing the error occurred during request.
		 * 
		 * @param bound
		 *            The binding result. True for binding success and false for binding failure.
		 * 
		 * @param email
		 *            The bound email account.
		 */
		public void onBind(IGGException ex, boolean bound, String email);
	}

	/**
	 * Bind to an email account with a password.
	 * 
	 * @param email
	 *            The user's email account.
	 * 
	 * @param password
	 *            The user's email account password.
	 * 
	 * @param listener
	 *            It will be invoked when the binding process has completed.
	 */
	public void bindToEmail(String email, String password, final IGGBindEmailListener listener)
	{
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		paras.put("email", email);
		// The password is hashed with the MD5 helper before it is sent.
		paras.put("password", new MD5().getMD5ofStr(password));

		
		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding"))
				.method(IGGServiceRequest.RequestMethod.POST)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(email/binding)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset " + IGGBindEmailListener.class.getSimpleName() + "!");
						}
						else if (ex.isOccurred())
						{
							listener.onBind(IGGException.createException(ex,
									IGGErrorCodeMaps.EMAIL_BIND_WITH_PASSWORD_CODE_MAP,
									"111605"), false, null);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									// Success passes bound=true with the email from
									// data.bound_email; every failure passes false and null.
									String boundEmail = json.getJSONObject("data").getString("bound_email");

									listener.onBind(IGGException.noneException(), true, boundEmail);
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									listener.onBind(
											IGGException.exception("111608", "20").underlyingException(IGGException.exception(code + "")),
											false,
											null);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onBind(
										IGGException.exception("111609", "10").underlyingException(IGGException.exception("5001")),
										false,
										null);
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
		.call(request, new IGGCGIServiceLegacyRequest());
	}

	/**
	 * 	Bind to an email account with a verification code.
	 * 
	 * @param email
	 *            The user's email account.
	 * 
	 * @param password
	 *            The user's email account password.
	 * 
	 * @param verificationCode
	 *            The verification code.
	 * 
	 * @param listener
	 *            It will be invoked when the binding process has completed.
	 */
	public void bindToEmail(String email, String password, String verificationCode, final IGGBindEmailListener listener)
	{
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		paras.put("email", email);
		// In this overload the password is sent as given, without the MD5 hashing used by the
		// two-argument bindToEmail, and it goes to a different endpoint.
		paras.put("password", password);
		paras.put("verification_code", verificationCode);

		
		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/new"))
				.method(IGGServiceRequest.RequestMethod.POST)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(email/new)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset " + IGGBindEmailListener.class.getSimpleName() + "!");
						}
						else if (ex.isOccurred())
						{
							listener.onBind(IGGException.createException(ex,
									IGGErrorCodeMaps.EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP,
									"111610"), false, null);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);
								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									String boundEmail = json.getJSONObject("data").getString("bound_email");

									listener.onBind(IGGException.noneException(), true, boundEmail);
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									listener.onBind(
											IGGException.exception("111613", "20").underlyingException(IGGException.exception(code + "")),
											false,
											null);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onBind(
										IGGException.exception("111614", "10").underlyingException(IGGException.exception("5001")),
										false,
										null);
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
		.call(request, new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Result of the first phone-change step, which carries no data beyond success or an error.
	 */
	private interface ChangePhoneNumCurrentListener
	{
		public void onComplete(IGGException ex);
	}

	/**
	 * Sends only the verification code with the access key; success has no payload.
	 */
	private void requestChangePhoneNumCurrent(String verificationCode, final ChangePhoneNumCurrentListener listener)
	{
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		paras.put("verification_code", verificationCode);

		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_current"))
				.method(IGGServiceRequest.RequestMethod.POST)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(phone_no/changing_current)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset IGGChangePhoneNumStepForCurrentListener!");
						}
						else if (ex.isOccurred())
						{
							listener.onComplete(IGGException.createException(
									ex,
									IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP,
									"112201"));
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									listener.onComplete(IGGException.noneException());
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									listener.onComplete(
											IGGException.exception("112204", "20").underlyingException(IGGException.exception(code + "")));
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onComplete(
										IGGException.exception("112205", "10").underlyingException(IGGException.exception("5001")));
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
		.call(request, new IGGCGIServiceLegacyRequest());
	}

	private interface ChangePhoneNumConfirmListener
	{
		public void onComplete(IGGException ex, String boundPhoneNo);
	}

	/**
	 * Second phone-change step, sending the new number and its verification code.
	 */
	private void confirmChangePhoneNumber(String phoneNo, String verificationCode, final ChangePhoneNumConfirmListener listener)
	{
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("access_token", accesskey);
		paras.put("phone_no", phoneNo);
		paras.put("verification_code", verificationCode);


		IGGServiceRequest request = new Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_confirm"))
				.method(IGGServiceRequest.RequestMethod.POST)
				.heads(null)
				.parameters(paras)
				.requestFinishListener(new IGGServiceRequestFinishListener()
				{
					@Override
					public void onFinished(IGGException ex, String response)
					{
						Log.i(TAG, "(phone_no/changing_confirm)rawResponse:"+response);
						if (listener == null)
						{
							Log.w(TAG, "unset IGGChangePhoneNumStepForConfirmListener!");
						}
						else if (ex.isOccurred())
						{
							listener.onComplete(IGGException.createException(
									ex,
									IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP,
									"112301"), null);
						}
						else
						{
							try
							{
								JSONObject json = new JSONObject(response);

								int code = json.getJSONObject("error").getInt("code");

								if (code == 0)
								{
									// The whole data object is passed as JSON text, not a single
									// field, even though the listener parameter is named
									// boundPhoneNo.
									String boundPhoneNo = json.getJSONObject("data").toString();

									listener.onComplete(IGGException.noneException(), boundPhoneNo);
								}
								else
								{
									notifySessionExpiredIfNeeded(code);

									listener.onComplete(
											IGGException.exception("112304", "20").underlyingException(IGGException.exception(code + "")),
											null);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								listener.onComplete(
										IGGException.exception("112305", "10").underlyingException(IGGException.exception("5001")),
										null);
							}
						}
					}
				})
				.build();

		new IGGServiceCall(
				DRARIZO.sharedInstance().getApplication(),
				DRARIZO.sharedInstance().getGameId(),
				DRARIZO.sharedInstance().getSecretKey())
		.call(request, new IGGCGIServiceLegacyRequest());
	}

	public synchronized String getAccesskey()
	{
		return accesskey;
	}

	/**
	 * null is stored as "", so later reads and isValid see an empty string; the value is written
	 * to storage at once.
	 */
	public synchronized void setAccesskey(String accesskey)
	{
		this.accesskey = accesskey == null ? "" : accesskey;
		storage.writeString("accesskey", this.accesskey);
	}

	public synchronized String getTimeToVerify()
	{
		return timeToVerify;
	}

	/**
	 * Stored as given; quickCreate converts millisecond text to UTC before calling this, and
	 * restoreAsCurrent expects that form when it converts back.
	 */
	public synchronized void setTimeToVerify(String timeToVerify)
	{
		this.timeToVerify = timeToVerify == null ? "" : timeToVerify;
		storage.writeString("timetoverify", this.timeToVerify);
	}

	public synchronized boolean isHasBind()
	{
		return hasBind;
	}

	public synchronized void setHasBind(boolean hasBind)
	{
		this.hasBind = hasBind;
		storage.writeBoolean("hasBind", this.hasBind);
	}

	public synchronized IGGLoginType getLoginType()
	{
		return loginType;
	}

	public synchronized void setLoginType(IGGLoginType loginType)
	{
		// loginType must be non-null, since its name() is what gets stored and restoreAsCurrent
		// maps it back with valueOf.
		this.loginType = loginType;
		storage.writeString("loginType", this.loginType.name());
	}

	public synchronized String getIGGId()
	{
		return iggId;
	}

	public synchronized void setIGGId(String IGGId)
	{
		// null is stored as "".
		this.iggId = IGGId == null ? "" : IGGId;
		storage.writeString("IGGId", this.iggId);
	}

	public synchronized String getThirdPlatformId()
	{
		return thirdPlatformId;
	}

	public synchronized void setThirdPlatformId(String thirdPlatformId)
	{
		// null is stored as "".
		this.thirdPlatformId = thirdPlatformId == null ? "" : thirdPlatformId;
		storage.writeString("thirdPlatformId", this.thirdPlatformId);
	}

	public synchronized String getThirdPlatformAccessKey()
	{
		return thirdPlatformAccessKey;
	}

	public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey)
	{
		// null is stored as "".
		this.thirdPlatformAccessKey = thirdPlatformAccessKey == null ? "" : thirdPlatformAccessKey;
		storage.writeString("thirdPlatformAccessKey", this.thirdPlatformAccessKey);
	}

	/**
	 * Scans every stored entry and keeps only those with the extra prefix, stripping it from the
	 * key; values come back through toString().
	 */
	public synchronized Map<String, String> getExtra()
	{
		Map<String, String> res = new HashMap<String, String>();
		for (Map.Entry<String, ?> pair : storage.getAll().entrySet())
		{
			if (pair.getKey().startsWith(extraKeyPrefix))
			{
				res.put(pair.getKey().substring(extraKeyPrefix.length()), pair.getValue().toString());
			}
		}

		return res;
	}

	/**
	 * Only adds or overwrites entries; extras missing from the given map stay in storage.
	 */
	public synchronized void setExtra(Map<String, String> extra)
	{
		for (Map.Entry<String, String> pair : extra.entrySet())
		{
			storage.writeString(extraKeyPrefix + pair.getKey(), pair.getValue());
		}
	}

	/**
	 * Logs every stored entry, session fields and extras alike, as key:value.
	 */
	public synchronized void dumpAll()
	{
		Log.i(TAG, "dumpAll start");

		for (Map.Entry<String, ?> pair : storage.getAll().entrySet())
		{
			Log.i(TAG, String.format("%s:%s", pair.getKey(), pair.getValue().toString()));
		}

		Log.i(TAG, "dumpAll end");
	}

	/**
	 * Logs extras without their prefix; a null value is logged at error level as key:null.
	 */
	public synchronized void dumpExtra()
	{
		Log.i(TAG, "dumpExtra start");

		for (Map.Entry<String, ?> pair : storage.getAll().entrySet())
		{
			if (pair.getKey().startsWith(extraKeyPrefix))
			{
				String key = pair.getKey().substring(extraKeyPrefix.length());

				if (pair.getValue() != null)
				{
					Log.i(TAG, String.format("%s:%s", key, pair.getValue().toString()));
				}
				else
				{
					Log.e(TAG, String.format("%s:null", key));
				}
			}
		}

		Log.i(TAG, "dumpExtra end");
	}

	/**
	 * Unlike dumpAll, masks the access key and the third-party access key, then appends the
	 * extras.
	 */
	public synchronized void dumpToLogCat()
	{
		Log.i(TAG, "Session loginType: " + loginType);

		Log.i(TAG, "Session IGG Id: " + iggId);

		Log.i(TAG, "Session accessKey: " + maskSecret(accesskey));
		Log.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);

		Log.i(TAG, "Session bind state: " + hasBind);

		Log.i(TAG, "Session thirdPlatformId: " + thirdPlatformId);

		Log.i(TAG, "Session thirdPlatformAccessKey: " + maskSecret(thirdPlatformAccessKey));

		dumpExtra();
	}
}

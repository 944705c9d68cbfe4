/*
 * Wraps the AppsFlyer SDK for the game: AFSendTracking stores the activity as the shared
 * GameInstance and initializes the SDK, and one of the two consent methods then starts it. The
 * other methods build event maps, usually keyed by "userid", and pass them to sendTrackEvent,
 * which logs each event on its own new thread. The preference keys "appsflyer_u_id", "fitst_Day",
 * "day2" and "appsflyer_date" persist the reported user id, the first login day, the second-day
 * retention mark and the last launch day across sessions. Every method that reads preferences,
 * logs or starts the SDK dereferences GameInstance, so AFSendTracking has to run first.
 */
package com.af;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.GlobeSetting;
import com.InvokeHelper;
import com.SDKManager;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.syvitia.castleclash_tw.CastleClash;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AFEventManager {
	/**
	 * Assigned only in AFSendTracking and null until then; used as the Context for every
	 * preference access and SDK call.
	 */
	public static CastleClash GameInstance = null;

	public static String m_Userid;

	/**
	 * Set to true by either consent method, so AppsFlyerLib.start runs at most once however many
	 * times consent is set.
	 */
	private static boolean appsflyerEnable = false;


	/**
	 * Casts the context to CastleClash, so any other Context type throws ClassCastException here;
	 * init only configures the SDK, which is started later by a consent method.
	 */
	public static void AFSendTracking(Context context) {

		GameInstance = (CastleClash) context;
		System.out.println("---------------AF--------------");
		AppsFlyerConversionListener conversionListener =
				new AppsFlyerConversionListener() {
					// Only success is logged; the other callbacks do nothing.
					public void onConversionDataSuccess(Map<String, Object> conversionData) {
						Log.d("===== AFSendTracking", "onConversionDataSuccess: " );
					}
					@Override
					public void onConversionDataFail(String errorMessage) {

					}

					@Override
					public void onAppOpenAttribution(Map<String, String> conversionData) {

					}

					@Override
					public void onAttributionFailure(String errorMessage) {

					}
				};
		AppsFlyerLib.getInstance().init(CastleClash.APPSFLYER_KEY, conversionListener, GameInstance.getApplication());

	}
	/**
	 * Wraps the id in JSON, so 42 becomes {"g_id":"42"}; if building it throws, the empty string
	 * is set as the customer id.
	 */
	public static void setCustomerId(int id) {
		JSONObject jsonObject = new JSONObject();
		String customUserId = "";
		try {
			jsonObject.put("g_id", String.valueOf(id));
			customUserId = jsonObject.toString();
		} catch (Exception e) {
			// on failure the empty id is set
		}
		AppsFlyerLib.getInstance().setCustomerUserId(customUserId);
	}

	/**
	 * Decides two things from stored days: whether today is exactly the day after the first login
	 * (DAY2_RETENTION) and whether a calendar day has passed since the last launch event
	 * (IGG_LAUNCH).
	 */
	public static void sendAFEventOnregisterSDKUid(int u_id) throws ParseException
	{
		try
		{
			m_Userid =  String.valueOf(u_id);

			System.out.println("---------------AF registerSDKUid--------------");

			String appFileId = PreferencesUtils.getString(GameInstance,"appsflyer_u_id");

			SimpleDateFormat sdf = null;
			Date date = null;

			sdf = new SimpleDateFormat("yyyyMMdd");
			Date new_date = new Date(System.currentTimeMillis());
			String today_date = sdf.format(new_date);

			//首次登陆时间            
			String firstDay = PreferencesUtils.getString(GameInstance,"fitst_Day");

			//second日期
			String second = PreferencesUtils.getString(GameInstance,"day2");

			// 开始时间获取
			String app_start_date = PreferencesUtils.getString(GameInstance, "appsflyer_date");

			System.out.println("---------AF today-date "+today_date+"-------------");

			boolean is_second_login = false;
			// Retention is only checked while day2 is unset; an unset first day is recorded as
			// today, so a call on the next calendar day can match.
			if ("0".equals(second) || TextUtils.isEmpty(second)) {
				//如果是第二次登录的话  匹配时间  决定是否加日志
				if ("0".equals(firstDay) || TextUtils.isEmpty(firstDay)) {
					firstDay = today_date;
					PreferencesUtils.putString(GameInstance, "fitst_Day", firstDay);
				} else {
					//第二天的时间戳
					SimpleDateFormat sdf1 =new SimpleDateFormat("yyyyMMdd");
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(sdf1.parse(firstDay));
					calendar.add(Calendar.DATE, 1);

					// Formatted strings are compared, so if fitst_Day is D only a login on D+1
					// counts; after that firstDay never matches again and day2 stays unset.
					if (sdf1.format(calendar.getTime()).equals(today_date)) {
						System.out.println("-----------AF second day ----------");
						is_second_login = true;
					}
				}
			}

			boolean is_new_day = false;
			// Parsing gives midnight of the stored day, plus one day is midnight of the next; with
			// appsflyer_date D, any moment on D+1 or later sets the flag. With no stored date
			// nothing is sent here.
			if (!"0".equals(app_start_date) && !TextUtils.isEmpty(app_start_date)) {
				//下一天的时间戳
				SimpleDateFormat sdf1 =new SimpleDateFormat("yyyyMMdd");
				Calendar calendar = Calendar.getInstance();
				date = calendar.getTime();
				calendar.setTime(sdf1.parse(app_start_date));
				calendar.add(Calendar.DATE, 1);

				if (date.after(calendar.getTime())) {
					System.out.println("---------AF new day ---------");
					is_new_day = true;
				}
			}

			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The first id stored wins: later calls with another u_id still report the stored one.
			if ("0".equals(appFileId) || TextUtils.isEmpty(appFileId)) {
				PreferencesUtils.putString(GameInstance,"appsflyer_u_id", String.valueOf(u_id));
				eventValue.put("userid", String.valueOf(u_id));
			} else {
				eventValue.put("userid", appFileId);
			}

			if (is_second_login) {
				System.out.println("-----AF put date in the loacl -----");
				// day2 is written before sending, so the retention event goes out once per stored
				// state.
				PreferencesUtils.putString(GameInstance,"day2", today_date);
				sendTrackEvent("DAY2_RETENTION",eventValue);//二次登陆发送
			}

			if (is_new_day) {
				System.out.println("send new date LAUNCH");
				// Moving appsflyer_date to today limits IGG_LAUNCH to once per calendar day.
				PreferencesUtils.putString(GameInstance,"appsflyer_date", today_date);
				sendTrackEvent("IGG_LAUNCH",eventValue);
			}
		}
		catch(Exception e)
		{
			// Unparsable stored dates or a null GameInstance end here, so the declared
			// ParseException never leaves the method and no event after the failure is sent.
			e.printStackTrace();
		}		
	}
	
	/**
	 * Expects param as "key:value&key:value", e.g. "level:5&coin:20" gives {level=5, coin=20}; in
	 * "a:b:c" only b is kept, a repeated key keeps its last value, and a pair without ':' throws
	 * and is caught, so no event is sent.
	 */
	public static void sendAFEventOntrackingAFEvent(String name, String param)
	{
		try
		{
			System.out.println("======================AF trackingAFEvent ========================");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			
			if (!param.isEmpty() && !param.equals(""))
			{	
				String[] pairs = param.split("&");
				for(int i=0; i<pairs.length; i++)
				{
					eventValue.put(pairs[i].split(":")[0], pairs[i].split(":")[1]);//参数
					System.out.println("~~~EventParam["+i+"]'s~~~" + " Tag:" + pairs[i].split(":")[0] + ",Value:" + pairs[i].split(":")[1]);
				}
			}	
			System.out.println("name = " + name);
			
			sendTrackEvent(name,eventValue);
			
			System.out.println("======================AF trackingAFEvent ========================");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * On a background thread, sends SIGN_UP, IGG_LAUNCH and, on API 23 and later,
	 * ANDROID_6_AND_ABOVE only while fitst_Day is unset; if sendAFEventOnregisterSDKUid already
	 * recorded the first day, none of these go out.
	 */
	public static void sendAFEventOnRegisterGCM(final String userid)
	{	
		System.out.println("---------------AF RegisterGCM--------------");

		Thread sendEvent = new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					SimpleDateFormat sdf = null;

					sdf = new SimpleDateFormat("yyyyMMdd");

					Date date = new Date();
					String today_date = sdf.format(date);

					Map<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put("userid", userid);

					String firstDay = PreferencesUtils.getString(GameInstance,"fitst_Day");

					if ("0".equals(firstDay) || TextUtils.isEmpty(firstDay)) {
						System.out.println("===========AF  registerGCM ---- firstDay IGGLAUNCH  ===========");
						PreferencesUtils.putString(GameInstance,"fitst_Day", today_date);
						sendTrackEvent("SIGN_UP",eventValue);//第一次登陆完成时发送唯一事件，标记注册用户数及用户信息

						PreferencesUtils.putString(GameInstance,"appsflyer_date", today_date);
						sendTrackEvent("IGG_LAUNCH",eventValue);
					
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							sendTrackEvent("ANDROID_6_AND_ABOVE",eventValue);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		sendEvent.start();

	}
	
		
	
	/**
	 * The map is copied on the caller's thread before the new thread starts, so later changes by
	 * the caller are not seen; each call gets its own thread, so the order in which events reach
	 * logEvent is not fixed.
	 */
	public static void sendTrackEvent(final String eventName,
                                      final Map<String, Object> eventValues)
	{
		final Map<String, Object> eventValuesCopy = eventValues == null ? null : new HashMap<String, Object>(eventValues);
		Thread sendEvent = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This adds the key to a copy of the caller's map, not to the map itself.
					if (SDKManager.getInstance().IsMultidexLanguage()) {
						// With a null map this put throws and the exception is caught, so the
						// event is dropped.
						eventValuesCopy.put(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);
					}

					AppsFlyerLib.getInstance().logEvent(GameInstance,eventName, eventValuesCopy);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
	   });
		
		sendEvent.start();
		
	}



	/**
	 * Passes the token to AppsFlyer's uninstall tracking off the caller's thread.
	 */
	public static void installNewToken(final String instanceId)
	{
		Thread sendEvent = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
                     AppsFlyerLib.getInstance().updateServerUninstallToken(GameInstance.getApplicationContext(), instanceId);
								
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
	   });
		
		sendEvent.start();
		
	}
	
	/**
	 * Builds names as "<version>:<Scene>_ad_load" or "_ad_fail", e.g. position 3 and success gives
	 * version + ":Signin_ad_load"; positions outside 1 to 12 send an event named "none".
	 */
	public static void adsOnVideoRequestResult(final int AdsPosition, final boolean isSucess)
	{
		Thread sendEvent = new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					String currentEvent = "none";
					switch (AdsPosition){
					case 1:
						currentEvent = InvokeHelper.GetGameVersion() + ":Gem_ad_" + (isSucess ? "load" : "fail");
						break;
					case 2:
						currentEvent = InvokeHelper.GetGameVersion() + ":Turntable_ad_" + (isSucess ? "load" : "fail");
						break;
					case 3:
						currentEvent = InvokeHelper.GetGameVersion() + ":Signin_ad_" + (isSucess ? "load" : "fail");
						break;
					case 4:
						currentEvent = InvokeHelper.GetGameVersion() + ":Lostland_ad_" + (isSucess ? "load" : "fail");
						break;
					case 5:
						currentEvent = InvokeHelper.GetGameVersion() + ":Hero_ad_" + (isSucess ? "load" : "fail");
						break;
					case 6:
						currentEvent = InvokeHelper.GetGameVersion() + ":Trait_ad_" + (isSucess ? "load" : "fail");
						break;
					case 7:
						currentEvent = InvokeHelper.GetGameVersion() + ":Pet_ad_" + (isSucess ? "load" : "fail");
						break;
					case 8:
						currentEvent = InvokeHelper.GetGameVersion() + ":Build_ad_" + (isSucess ? "load" : "fail");
						break;
					case 9:
						currentEvent = InvokeHelper.GetGameVersion() + ":GemTips_ad_" + (isSucess ? "load" : "fail");
						break;
					case 10:
						currentEvent = InvokeHelper.GetGameVersion() + ":ActiveEnergy_ad_" + (isSucess ? "load" : "fail");
						break;
					case 11:
						currentEvent = InvokeHelper.GetGameVersion() + ":QuickTask_ad_" + (isSucess ? "load" : "fail");
						break;
					case 12:
						currentEvent = InvokeHelper.GetGameVersion() + ":PetsHatch_ad_" + (isSucess ? "load" : "fail");
						break;
					default:
						break;
					}
				
					Map<String, Object> eventValue = new HashMap<String, Object>();
					String appFileId = PreferencesUtils.getString(GameInstance,"appsflyer_u_id");
					String uid = InvokeHelper.GetIggId();
					// Unlike sendAFEventOnregisterSDKUid, the stored id is replaced when it
					// differs from the current GetIggId, so it follows the signed-in account.
					if ("0".equals(appFileId) || TextUtils.isEmpty(appFileId) || !appFileId.equals(uid)) {
						PreferencesUtils.putString(GameInstance,"appsflyer_u_id", String.valueOf(uid));
						eventValue.put("userid", String.valueOf(uid));
					} else {
						eventValue.put("userid", appFileId);
					}

					sendTrackEvent(currentEvent,eventValue);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
	   });
		
		sendEvent.start();
		
	}

	/**
	 * Names the event version + ":" + _adUnit and applies the same userid rule, running on the
	 * caller's thread until sendTrackEvent.
	 */
	public static void onAdseCPMTracker(String _adUnit){
		try
		{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			String currentEvent = InvokeHelper.GetGameVersion() + ":" + _adUnit;

			String appFileId = PreferencesUtils.getString(GameInstance,"appsflyer_u_id");
			String uid = InvokeHelper.GetIggId();
			if ("0".equals(appFileId) || TextUtils.isEmpty(appFileId) || !appFileId.equals(uid)) {
				PreferencesUtils.putString(GameInstance,"appsflyer_u_id", String.valueOf(uid));
				eventValue.put("userid", String.valueOf(uid));
			} else {
				eventValue.put("userid", appFileId);
			}
			sendTrackEvent(currentEvent,eventValue);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A null eventType throws from the switch outside the try; any other unmatched value leaves
	 * the name empty and the event is still sent.
	 */
	public static void onTrackAdsEvent(GlobeSetting.AdsEventType eventType, int adsPosition){
		String afEventName = "";
		switch (eventType){
			case Impression:
				afEventName = "AdImpression";
				break;
			case Click:
				afEventName = "AdClick";
				break;
		}
		try
		{
			Map<String , Object> eventValue = new HashMap<String, Object>();
			eventValue.put("userid",InvokeHelper.GetIggId());
             eventValue.put("GameId",InvokeHelper.GetGameId());
			eventValue.put("AdsScene" , String.valueOf(adsPosition));
			sendTrackEvent(afEventName,eventValue);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Consent data is set on every call, but the SDK is only started the first time either consent
	 * method runs.
	 */
	public static void startSDKWithNonGDPR() {
		AppsFlyerConsent afConsent = AppsFlyerConsent.forNonGDPRUser();
		AppsFlyerLib.getInstance().setConsentData(afConsent);
		if (!appsflyerEnable) {
			Log.d("AppsFlyer", "startSDKWithNonGDPR: ");
			AppsFlyerLib.getInstance().start(GameInstance);
		}
		appsflyerEnable = true;
	}
	
	 /**
	  * The same boolean is passed for both consent parameters.
	  */
	 public  static  void StartWithGDPRUserWithConsent(boolean isConsent){
         AppsFlyerConsent afConsent = AppsFlyerConsent.forGDPRUser(isConsent, isConsent);
		 AppsFlyerLib.getInstance().setConsentData(afConsent);
		 if(!appsflyerEnable) {
			 AppsFlyerLib.getInstance().start(GameInstance);
		 }
		 appsflyerEnable = true;
     }

     /**
      * Reports whether either consent method has started the SDK.
      */
     public static boolean GetAppsflyerEnable(){
	    return appsflyerEnable;
     }
}

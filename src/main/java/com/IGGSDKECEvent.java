/*
 * Sends game analytics events to an unmanaged event collector. preInit creates the collector and
 * turns tracking on, init stores the Activity, and every tracking method returns at once until
 * preInit has run or after onIGGSDKECEventDestory. Each event carries the game version and, in
 * multidex-language mode, the GlobeSetting multidex pair. Ad events also carry a user ID kept in
 * step with the stored preference "appsflyer_u_id". IGGEventTrack and onTrackAdsEvent build their
 * events on the UI thread, and adsOnVideoRequestResult builds its event on a new background
 * thread.
 */
package com;

import android.app.Activity;
import android.text.TextUtils;

import com.gpc.sdk.eventcollection.GPCEventCollection;
import com.gpc.sdk.eventcollection.GPCUnmanagedEventCollector;
import com.gpc.sdk.eventcollection.bean.GPCEventEscalation;
import com.gpc.sdk.eventcollection.bean.GPCEventImportance;
import com.gpc.sdk.eventcollection.bean.GPCEventValue;
import com.syvitia.android.wegamers.auth.PreferencesUtils;

public class IGGSDKECEvent {
    public static GPCUnmanagedEventCollector mEventCollector;
    public static Activity mActivity;
    /**
     * Gate for every tracking method; only preInit sets it and only onIGGSDKECEventDestory clears
     * it.
     */
    private static boolean mECPreInit = false;
    public static void init(Activity activity) {
        mActivity = activity;
    }


    public static void preInit() {
        mEventCollector = (new GPCEventCollection()).unmanagedEventCollector();
        mECPreInit = true;
    }



    /**
     * Turns sValue into key/value pairs, splitting entries on "&" and each entry on ":". For
     * example, "level:5&mode:pvp" adds level=5 and mode=pvp next to version. In "t:1:2" only "1"
     * is kept, and an entry with no ":" throws inside the try, so that whole event is dropped.
     */
    public static void IGGEventTrack(final String sKey, final String sValue) {
        if (!mECPreInit) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    String vals[];
                    GPCEventValue dict = new GPCEventValue();
                    dict.put("version", InvokeHelper.GetGameVersion());
                    if (!sValue.isEmpty() && !sValue.equals("")) {
                        vals = sValue.split("&");
                        for (int i = 0; i < vals.length; i++) {
                            dict.put(vals[i].split(":")[0], vals[i].split(":")[1]);
                        }

                    }
                    if (SDKManager.getInstance().IsMultidexLanguage()) {
                        dict.put(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);
                    }
                    mEventCollector.push(sKey, dict, GPCEventImportance.IMPORTANT, GPCEventEscalation.LEVEL_1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the event name from the scene number and the result, as version, ":", a scene name,
     * "_ad_", then "fail" or "load". For example, version "1.2", scene 3 and false give
     * "1.2:Signin_ad_fail". Scenes outside 1 to 12 keep the name "none".
     */
    public static void adsOnVideoRequestResult(final int nAdscene ,final boolean bResult) {
        if (!mECPreInit) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String sTag = "none";
                    String sLoad = "load";

                    switch (nAdscene) {
                        case 1:
                            sTag = InvokeHelper.GetGameVersion() + ":Gem_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 2:
                            sTag = InvokeHelper.GetGameVersion() + ":Turntable_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 3:
                            sTag = InvokeHelper.GetGameVersion() + ":Signin_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 4:
                            sTag = InvokeHelper.GetGameVersion() + ":Gift_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 5:
                            sTag = InvokeHelper.GetGameVersion() + ":Hero_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 6:
                            sTag = InvokeHelper.GetGameVersion() + ":Equip_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 7:
                            sTag = InvokeHelper.GetGameVersion() + ":Holy_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 8:
                            sTag = InvokeHelper.GetGameVersion() + ":Build_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 9:
                            sTag = InvokeHelper.GetGameVersion() + ":GemTips_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 10:
                            sTag = InvokeHelper.GetGameVersion() + ":ActiveEnergy_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 11:
                            sTag = InvokeHelper.GetGameVersion() + ":QuickTask_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                        case 12:
                            sTag = InvokeHelper.GetGameVersion() + ":PetsHatch_ad_" + ((bResult == false) ? "fail" : sLoad);
                            break;
                    }



                    // The user ID is read on this worker thread from the preference stored against
                    // the Activity set by init.
                    String iggid = PreferencesUtils.getString(IGGSDKECEvent.mActivity,  "appsflyer_u_id");
                    String logid = InvokeHelper.GetIggId();


                    GPCEventValue dict = new GPCEventValue();
                    // The stored ID is used only when it is not "0", not empty and matches the
                    // current login ID. In every other case the current ID overwrites the
                    // preference, so the sent userid always follows the current login.
                    if (!"0".equals(iggid) && !TextUtils.isEmpty(iggid) && iggid.equals(logid)) {
                        dict.put("userid", iggid);
                    } else {
                        PreferencesUtils.putString(IGGSDKECEvent.mActivity, "appsflyer_u_id", String.valueOf(logid));
                        dict.put("userid", String.valueOf(logid));
                    }
                    dict.put("version", InvokeHelper.GetGameVersion());
                    if (SDKManager.getInstance().IsMultidexLanguage()) {
                        dict.put(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);
                    }
                    mEventCollector.push(sTag, dict, GPCEventImportance.IMPORTANT, GPCEventEscalation.LEVEL_1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Click maps to "AdClick" and Impression maps to "AdImpression". Any other tag value leaves
     * the event name empty. Only the first extra argument is sent, as adsArg, and any further ones
     * are ignored.
     */
    public static void onTrackAdsEvent(final GlobeSetting.AdsEventType tag ,final int nAdsScene , final String... args) {
        if (!mECPreInit) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String eventStr = "";

                switch (tag){
                    case Click:
                        eventStr = "AdClick";
                        break;
                    case Impression:
                        eventStr = "AdImpression";
                        break;
                }
                try{
                    GPCEventValue dict = new GPCEventValue();

                    String iggid = PreferencesUtils.getString(IGGSDKECEvent.mActivity, "appsflyer_u_id");
                    String logid = InvokeHelper.GetIggId();

                    if (!"0".equals(iggid) && !TextUtils.isEmpty(iggid) && iggid.equals(logid)) {
                        dict.put("userid", iggid);
                    } else {
                        PreferencesUtils.putString(IGGSDKECEvent.mActivity, "appsflyer_u_id", String.valueOf(logid));
                        dict.put("userid", String.valueOf(logid));
                    }
                    dict.put("version", InvokeHelper.GetGameVersion());
                    dict.put("adsScene", String.valueOf(nAdsScene));
                    if (SDKManager.getInstance().IsMultidexLanguage()) {
                        dict.put(GlobeSetting.MultidexKey, GlobeSetting.MultidexValue);
                    }
                    // With no extra arguments, adsArg is left out of the event.
                    if(args.length > 0){
                        dict.put("adsArg",args[0]);
                    }
                    mEventCollector.push(eventStr, dict, GPCEventImportance.IMPORTANT, GPCEventEscalation.LEVEL_1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Only the gate is cleared; the collector stays, and a later preInit replaces it and turns
     * tracking back on.
     */
    public static void onIGGSDKECEventDestory() {
        mECPreInit = false;
    }
}

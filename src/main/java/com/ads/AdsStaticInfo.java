/*
 * Reads the ad scene and ad unit tables from JSON assets into static maps keyed by id, and decides
 * test mode from the server control setting. loadStaticInfo must run first: it stores the context
 * that readJsonFile needs and sets the test flag the unit loader uses, then fills the unit map
 * before the scene map. Parse errors are caught and printed, and the map keeps whatever entries
 * were added before the error.
 */
package com.ads;

import android.content.Context;
import android.content.res.AssetManager;

import com.GlobeSetting;
import com.syvitia.android.wegamers.auth.NetTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsStaticInfo {
    /**
     * Scene id to its ordered unit ids; null until loadStaticInfo runs.
     */
    private static HashMap<Integer, AdsSceneStaticInfo> m_AdsSceneStaticInfos = null; //广告顺序数据
    private static HashMap<Integer, AdsUnitsStaticInfo> m_AdsUnitsStaticInfos = null;//广告数据

    /**
     * True when the ServerControl setting is missing or "1"; in test mode every unit placement is
     * replaced by the test placement.
     */
    private static boolean m_IsTestMode = false; //当前是否为正式服还是测试服

    private static Context m_ActivityContent = null;

    /**
     * Placement used in place of the configured ones in test mode.
     */
    public static String m_VideoTestPlacementID = "ca-app-pub-3940256099942544/5224354917"; //测试用的广告位ID
    
    public static void loadStaticInfo(Context context)
    {
        m_ActivityContent = context;
        try {
            String serverControl = NetTool.getConfigXml(context, "ServerControl");
            // Any other value keeps production mode, and an exception forces it.
            if (serverControl == null || serverControl.equals("1")) {
                m_IsTestMode = true;
            }
        } catch(Exception e) {
            m_IsTestMode = false;
        }
        loadAdsUnitsInfos();
        loadAdsGroupInfos();
    }

    public static boolean getTesmode()
    {
        return m_IsTestMode;
    }

    ////////////////////////ads_scene.json/////////////////////////

    private static void loadAdsGroupInfos() //加载广告组数据
    {
        m_AdsSceneStaticInfos = new HashMap<>();//ads_scene.json
        String Json = readJsonFile("ads/ads_scene.json");

        try {
            JSONObject jsonObject = new JSONObject(Json);
            int groupCount = jsonObject.length();

            // Scenes must sit under consecutive keys "1" to n, where n is the object's key count;
            // a missing key throws and stops parsing, and scenes read before it are kept.
            for (int i = 1; i <= groupCount; ++i) {
                JSONObject groupObject = jsonObject.getJSONObject(String.valueOf(i));
                AdsSceneStaticInfo adsSceneStaticInfo = new AdsSceneStaticInfo();
                adsSceneStaticInfo.id = groupObject.getInt("id");
                adsSceneStaticInfo.name =  groupObject.getString("name");
                // order is a pipe-separated id list; "3|1|2" becomes [3, 1, 2], the order in which
                // units are tried.
                String order = groupObject.getString("order");
                String[] orderAry = order.split("\\|");
                for(String once : orderAry)
                {
                    adsSceneStaticInfo.order.add(Integer.parseInt(once));
                }
                // Stored under the id field rather than the JSON key, so a repeated id replaces
                // the earlier scene.
                m_AdsSceneStaticInfos.put(adsSceneStaticInfo.id, adsSceneStaticInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Map<Integer, AdsSceneStaticInfo> getAdsSceneStaticInfos(){
        return m_AdsSceneStaticInfos;
    }
    public static AdsSceneStaticInfo getSceneInfo(int adsSceneID)
    {
        if (m_AdsSceneStaticInfos.containsKey(adsSceneID)) {
            return m_AdsSceneStaticInfos.get(adsSceneID);
        } else {
            return null;
        }
    }

    ////////////////////////ads_units.json/////////////////////////
    private static void loadAdsUnitsInfos() //加载单个广告数据
    {
        m_AdsUnitsStaticInfos = new HashMap<>();
        String Json = readJsonFile("ads/ads_units.json");
        try {
            JSONObject jsonObject = new JSONObject(Json);
            // Unlike scenes, units are read from any key.
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext())
            {
                JSONObject unitsObject = jsonObject.getJSONObject(keys.next());
                AdsUnitsStaticInfo adsUntisInfo = new AdsUnitsStaticInfo();
                adsUntisInfo.id = unitsObject.getInt("id");
                // Only platform 1 is mapped; other values keep the Admob default.
                if(unitsObject.getInt("platform") == 1)
                    adsUntisInfo.platform = GlobeSetting.AdsPlatform.Admob;
                // Type codes 1 to 5 map to Video, Page, Native, banner and Other; any other code
                // keeps the Video default.
                if(unitsObject.getInt("type") == 1)
                    adsUntisInfo.type = GlobeSetting.AdsType.Video;
                else if(unitsObject.getInt("type") == 2)
                    adsUntisInfo.type = GlobeSetting.AdsType.Page;
                else if(unitsObject.getInt("type") == 3)
                    adsUntisInfo.type = GlobeSetting.AdsType.Native;
                else if(unitsObject.getInt("type") == 4)
                    adsUntisInfo.type = GlobeSetting.AdsType.banner;
                else if(unitsObject.getInt("type") == 5)
                    adsUntisInfo.type = GlobeSetting.AdsType.Other;
                adsUntisInfo.appID = unitsObject.getString("appID");
                adsUntisInfo.placementID = m_IsTestMode?m_VideoTestPlacementID:unitsObject.getString("placementID");
                m_AdsUnitsStaticInfos.put(adsUntisInfo.id, adsUntisInfo);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Map<Integer, AdsUnitsStaticInfo> getAdsUnitsStaticInfos(){
        return m_AdsUnitsStaticInfos;
    }

    public static AdsUnitsStaticInfo getUnilsInfo(int adsUnitID)
    {
        // Returns null for an unknown id, like getSceneInfo.
        if (m_AdsUnitsStaticInfos.containsKey(adsUnitID)) {
            return m_AdsUnitsStaticInfos.get(adsUnitID);
        } else {
            return null;
        }
    }

    private static String readJsonFile(String fileName)
    {
        String line = "";
        StringBuffer sb = new StringBuffer();
        try {
            // Needs the context stored by loadStaticInfo.
            AssetManager assetManager = m_ActivityContent.getAssets();
            try (InputStream is = assetManager.open(fileName);
                 BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                // Lines are joined without separators; an IOException is printed, and the text
                // read so far, possibly none, is returned.
                while((line = br.readLine()) != null)
                    sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}

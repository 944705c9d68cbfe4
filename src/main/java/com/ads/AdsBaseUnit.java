/*
 * Base for per-unit ad state (ids, scene, load failure count, and load, show and ready flags) with
 * no-op destroy, pause and resume hooks for subclasses to override.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.GlobeSetting;

public class AdsBaseUnit {
    protected int m_UnitID;
    protected int m_AdsScene;
    protected int m_LoadFaiedCount; //加载失败次数
    protected boolean m_InLoad = false;//是否在加载中
    protected boolean m_InShow = false;//是否在展示中
    protected boolean m_IsReady = false;//是否准备就绪可以展示了
    protected String m_PlacementID = null; //广告的位置ID
    protected String m_LogTag = null;
    protected Context m_Content = null;
    protected Activity m_Activity = null;
    protected GlobeSetting.AdsType m_AdsType = GlobeSetting.AdsType.Video;

    public String getPlacementID() { return m_PlacementID; }
    public boolean getInShow() { return m_InShow; }
    public boolean getInLoad(){return m_InLoad;}
    public int getUnitID() {return m_UnitID;}
    public int getAdsScene() { return m_AdsScene; }
    public GlobeSetting.AdsType getAdsType() { return m_AdsType;}
    public int getLoadFaiedCount() { return m_LoadFaiedCount; }

    public void destroy(){}

    public void onPause(){}

    public void onResume(){}



    public void onShowLog(String log)
    {
        // The tag is GlobeSetting.TAG followed by m_LogTag, and each message is prefixed with the
        // placement id.
        Log.d(GlobeSetting.TAG+m_LogTag, m_PlacementID+":"+log);
    }

}

/*
 * One configured ad unit (id, platform, ad type, app id and placement id), filled in from the unit
 * JSON.
 */
package com.ads;

import com.GlobeSetting;

public class AdsUnitsStaticInfo {
    public int id = 0;                  //ID
    public GlobeSetting.AdsPlatform platform = GlobeSetting.AdsPlatform.Admob;//广告平台
    public GlobeSetting.AdsType type = GlobeSetting.AdsType.Video;       //广告类型(激励视频,普通视频,Banner,Native)
    public String appID = null;            //appID
    public String placementID = null; ///placementID
}

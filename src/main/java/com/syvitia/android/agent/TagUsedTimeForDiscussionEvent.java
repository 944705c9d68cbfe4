/*
 * Statistics tag reporting a stay length in the discussion area. getBody writes the type, length,
 * login gameId, IP and time as semicolon-separated key=value pairs, and addOtherHeadData replaces
 * the app version with the SDK version.
 */
package com.syvitia.android.agent;

import android.content.Context;

import com.syvitia.android.HttpCore;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.libstatistics.c.a;

/**停留时长*/
public class TagUsedTimeForDiscussionEvent extends a{
    private final String type = "UsedTimeForDiscussionEvent";
    private long mLength;
    private Context context;

    /**
     * The length is written into the body exactly as passed, with no unit conversion.
     */
    public TagUsedTimeForDiscussionEvent(long length){
        mLength = length;
    }

    @Override
    protected String getBody(Context ctx) {
        // Kept only so addOtherHeadData can read the app version code.
        context = ctx;
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(type).append(";");
        sb.append("length=").append(mLength).append(";");
        LoginModel loginModel = HttpCore.getLoginModel(ctx);
        if (loginModel != null){
            sb.append("gameId=").append(loginModel.gameId).append(";");
        }
        sb.append("ip=").append(WeGamersUtil.getNetWorkTypeIP(ctx).strIP).append(";");
        sb.append("time=").append(System.currentTimeMillis()).append(";");
        String body = sb.toString();
        MLog.d("getBody = " +body);
        return body;
    }

    @Override
    protected void success(Context ctx) {
    }

    @Override
    protected boolean isReportImmediately(Context ctx) {
        return true;
    }

    @Override
    protected void addOtherHeadData(StringBuilder logBody) {
        if (logBody == null){
            return;
        }
        // Cuts out the span of "version=", the app version code and ";", then appends
        // WegamersSDK.ANDROID_SDK_VERSION at the end.
        int start = logBody.toString().indexOf("version=");
        int end = start + "version=".length() + (WeGamersUtil.getVersionCode(context) + ";").length();
        logBody.replace(start, end, "");
        logBody.append("version=").append(WegamersSDK.ANDROID_SDK_VERSION).append(";");
    }

    @Override
    public void failed(Context ctx, String error) {

    }
}

/*
 * Statistics tag recording a click on a pushed discussion notice. onEvent wraps the NoticeModel
 * and hands the tag to the statistics library. getBody turns the model into semicolon-separated
 * key=value pairs with login gameId, IP and time. addOtherHeadData swaps the app version in the
 * header for the SDK version, and isReportImmediately returns true.
 */
package com.syvitia.android.agent;

import android.content.Context;

import com.syvitia.android.HttpCore;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.libstatistics.c.a;

public class TagPushDiscussionClickMsg extends a{
    private final String type = "PushDiscussionClickMsg";
    public NoticeModel model;
    public Context context;

    public static void onEvent(NoticeModel m){
        TagPushDiscussionClickMsg tag=new TagPushDiscussionClickMsg();
        tag.model=m;
        com.syvitia.libstatistics.a_2.a().a(tag);
    }

    @Override
    protected String getBody(Context ctx) {
        // Without a model no body is built and null is returned.
        if (model == null){
            return null;
        }
        // Saved for addOtherHeadData, which needs it to measure the app version string.
        context = ctx;
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(type).append(";");
        sb.append("msgId=").append(model.msgId).append(";");
        sb.append("targetUrl=").append(model.targetUrl).append(";");
        sb.append("additional=").append(model.additional).append(";");
        sb.append("action=").append("click").append(";");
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
    public void failed(Context ctx, String error) {

    }

    @Override
    protected void addOtherHeadData(StringBuilder logBody) {
        if (logBody == null){
            return;
        }
        // Removes "version=" plus the app version code and ";", then appends the SDK version. For
        // example, version code 12 removes the 11-character "version=12;".
        int start = logBody.toString().indexOf("version=");
        int end = start + "version=".length() + (WeGamersUtil.getVersionCode(context) + ";").length();
        logBody.replace(start, end, "");
        logBody.append("version=").append(WegamersSDK.ANDROID_SDK_VERSION).append(";");
    }

    @Override
    protected boolean isReportImmediately(Context ctx) {
        return true;
    }

}

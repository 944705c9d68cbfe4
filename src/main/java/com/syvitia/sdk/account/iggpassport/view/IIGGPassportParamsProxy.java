package com.syvitia.sdk.account.iggpassport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * IGGPassport IGGPassportWebViewActivity 参数代理类
 */
public interface IIGGPassportParamsProxy extends Serializable {
    /**
     * 返回活动场景，对应 IGGPassportScenario 的 getScenario 的值
     */
    int getScenario();

    /**
     * 是否为审核
     */
    boolean isForAuditing();

    /**
     * 获取 UserAgent
     */
    String getUserAgent();

    /**
     * 获取请求头
     *
     * @param url 请求的 url
     */
    Map<String, String> getHeaders(String url);

    /**
     * web view 头部颜色
     */
    int getHeaderBackground();
}

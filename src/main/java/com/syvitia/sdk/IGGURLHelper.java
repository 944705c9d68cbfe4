package com.syvitia.sdk;

import android.net.Uri;

/**
 * Where the SDK's services live. The legacy CGI gateway has four prefixes, tried in this order:
 * https main, http main, https standby, http standby.
 */
public class IGGURLHelper {
    private static final String HTTP_HEAD = "http://";
    private static final String[] CGI_PREFIXES = {
            "https://cgi.gateway.example",
            "http://cgi.gateway.example",
            "https://standby-cgi.gateway.example",
            "http://standby-cgi.gateway.example"
    };
    private static final String PAY_APP_HOST = "pay.alpha.example";
    private static final String PAY_SKYUNION_HOST = "pay.beta-net.example";
    private static final String API_HOST = HTTP_HEAD + "api.gamma.example";
    private static final String PASSPORT_HOST = HTTP_HEAD + "passport.delta.example";

    /** The scheme, with "://", that the SDK's own service URLs use. */
    public static String getHttpHead() {
        return HTTP_HEAD;
    }

    /** The CGI URL of action (a path from "/", with any query) on the first prefix. */
    public static String getCGIURL(String action) {
        return getCGIURL(action, 1);
    }

    /** The CGI URL of action on the prefix of this order, 1 to 4. */
    public static String getCGIURL(String action, int order) {
        return CGI_PREFIXES[order - 1] + action;
    }

    /** A payment gateway API (e.g. "android/callback.php") on the host the given DNS names. */
    public static String getPayGatewayAPI(DRARIZOConstant.PayDNS dns, String api) {
        return HTTP_HEAD + (dns == DRARIZOConstant.PayDNS.PAY_SKYUNION ? PAY_SKYUNION_HOST : PAY_APP_HOST) + "/" + api;
    }

    public static String getProductAPI() {
        return HTTP_HEAD + PAY_APP_HOST + "/api/items.php";
    }

    public static String getProductOrderNumberAPI(String channel) {
        return HTTP_HEAD + PAY_APP_HOST + "/api/" + channel + "/order_sn.php";
    }

    public static String getWeiXinPayAPI() {
        return HTTP_HEAD + PAY_APP_HOST + "/api/wechat/order.php";
    }

    public static String getAlipayAPI() {
        return HTTP_HEAD + PAY_APP_HOST + "/api/alipay/order.php";
    }

    public static String getRealNameVerificationURL(String signedKey, String mId, String gId) {
        return API_HOST + "/realname/state?signed_key=" + Uri.encode(signedKey) + "&m_id=" + Uri.encode(mId)
                + "&g_id=" + Uri.encode(gId);
    }

    /** The REST domain of the agreements (policies) service; its paths follow without "/". */
    public static String getIGGPoliciesApi() {
        return API_HOST + "/policies/";
    }

    /** The REST domain of the risk service (where it places the player). */
    public static String getRiskAPI() {
        return API_HOST + "/risk/";
    }

    /** The REST domain of the translation service. */
    public static String getTranslationAPI() {
        return API_HOST + "/translate/";
    }

    /** The REST domain of the in-game reporting service. */
    public static String getInGameReportingAPI() {
        return API_HOST + "/report/";
    }

    public static String getAppRatingAPI(String gameId, String distributor) {
        return API_HOST + "/rating/store?g_id=" + Uri.encode(gameId) + "&distributor=" + Uri.encode(distributor);
    }

    public static String getSocialCircleAPI() {
        return API_HOST + "/social";
    }

    public static String getIGGPassportHost() {
        return PASSPORT_HOST;
    }

    /** Format: scenario, time zone id. */
    public static String getIGGPassportAuthURL() {
        return PASSPORT_HOST + "/embed/login/index?scenario=%s&tz=%s";
    }

    /** Format: scenario, time zone id, 1 to hide the terms (for auditing) or 0. */
    public static String getIGGPassportAuthURLWtihAudting() {
        return PASSPORT_HOST + "/embed/login/index?scenario=%s&tz=%s&hide_terms=%d";
    }

    public static String getIGGPassportResultURL() {
        return PASSPORT_HOST + "/embed/login/result";
    }
}

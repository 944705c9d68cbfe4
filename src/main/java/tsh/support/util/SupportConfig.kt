/*
 * Builds support-service URLs, choosing between two host pairs by the family of the shared compact
 * proxy, with a default family when no proxy exists. Each build*Url helper passes a method name to
 * buildServiceUrl. That function appends token, device model, app version, encoded device info and
 * a payable flag as query parameters.
 */
package tsh.support.util

import android.content.Context
import android.os.Build
import android.util.Log
import com.syvitia.tsh.compact.TSHCompactProxyManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object SupportConfig {
    val gotoHost = "https://goto.vendor.example"
    val csTicketHost = "https://cs-ticket.vendor.example"
    val altCsTicketHost = "https://cs-ticket.portal.example"
    val altGotoHost = "https://goto.portal.example"
    val uploadPath = "/upload/addTshImg"
    val unreadPath = "/messages/unread"
    val ticketPath = "/ticket"
    val listPath = "/list"
    val repaymentPath = "/repayment"

    fun getUploadUrl(): String {
        // Only the compared family constant selects the alternate host, and any other value,
        // including the default, uses the primary one.
        val family = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.family ?: "IGG"
        return if (family == "GAMES_HUB") {
            this.altCsTicketHost + this.uploadPath
        } else {
            this.csTicketHost + this.uploadPath
        }
    }

    fun getUnreadUrl(): String {
        val family = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.family ?: "IGG"
        if (family.equals("GAMES_HUB")) {
            return this.altCsTicketHost + this.unreadPath
        } else {
            return this.csTicketHost + this.unreadPath
        }

    }

    fun buildGameServiceUrl(context: Context, gameId: String?, token: String?, is_payable: Boolean): String {
        // An empty method gives a bare "&method=" with no value.
        return buildServiceUrl(context, gameId, token, "", is_payable)
    }

    fun buildListUrl(context: Context, gameId: String?, token: String?, is_payable: Boolean): String {
        return buildServiceUrl(context, gameId, token, "list", is_payable)
    }

    fun buildRepaymentUrl(context: Context, gameId: String?, token: String?, is_payable: Boolean): String {
        return buildServiceUrl(context, gameId, token, "repayment", is_payable)
    }

    fun buildDetailUrl(context: Context, gameId: String?, token: String?, is_payable: Boolean, question_id: String?): String {
        return buildServiceUrl(context, gameId, token, "detail", is_payable, question_id)
    }

    /**
     * gameId, token and question_id are concatenated as given, and a null gameId or token appears
     * as the text "null".
     */
    fun buildServiceUrl(context: Context, gameId: String?, token: String?, method: String, is_payable: Boolean, question_id: String? = null): String {

        val family = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.family ?: "IGG"
        var urlStr = if (family.equals("GAMES_HUB")) {
            this.altGotoHost + "/game/service/" + gameId + "?mobile=1&login=1&sso_token=" + token
        } else {
            this.gotoHost + "/game/service/" + gameId + "?mobile=1&login=1&sso_token=" + token
        }
        urlStr += "&dev_ver=" + URLEncoder.encode(Build.MODEL, "UTF-8")
        urlStr += "&game_ver=" + AppVersionInfo.getVersionName(context)
        // getGameInfo already percent-encodes its string, so it is appended here without further
        // encoding.
        urlStr += "&game_info=" + getGameInfo(context)
        urlStr += "&method=" +method
        // The l parameter is always sent with an empty value.
        urlStr += "&l="
        if(question_id != null) {
            urlStr += "&question_id=" + question_id
        }
        // is_payable is always present as 1 or 0, so buildListUrl with is_payable true ends
        // "...&method=list&l=&is_payable=1".
        if(is_payable) {
            urlStr += "&is_payable=" +"1"
        }else{
            urlStr += "&is_payable=" +"0"
        }
        return urlStr
    }

    /**
     * Joins fields like "version:1.2#12;device:<maker>,<model>,<device
     * id>;os:android,<release>;network:<type>," and then URL-encodes the whole string. If encoding
     * fails, it returns an empty string.
     */
    fun getGameInfo(context: Context): String {
        var info = ""
        info += "version:" + AppVersionInfo.getVersionName(context) + "#" + AppVersionInfo.getVersionCode(context) + ";"
        info += "device:" + android.os.Build.MANUFACTURER + "," + android.os.Build.MODEL + "," + DeviceInfo.getDeviceId(context) + ";"
        info += "os:android," + android.os.Build.VERSION.RELEASE + ";"
        info += "network:" + DeviceInfo.getNetworkType(context) + ","
        Log.e("getGameInfo", "info:" + info)

        var result = ""
        try {
            result = URLEncoder.encode(info, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            System.err.println(e)
        }

        return result
    }
}

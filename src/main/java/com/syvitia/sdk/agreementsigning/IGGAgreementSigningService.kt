/*
 * Talks to the policies REST API through IGGServiceClient, using the domain from IGGURLHelper and
 * API version "1.0". Each of the three calls (status, assigned list, sign) requests one index/
 * path and turns the base client's three outcomes into one listener callback. Success gives parsed
 * data with a none exception. A business error gives a "10"-category exception carrying its code.
 * A failure gives a "20"-category exception whose type depends on the fail code. Replies are
 * parsed with org.json into IGGAgreement and IGGAgreementSigningStatus beans, and signing sends
 * agreements back as a hand-built JSON array string.
 */
package com.syvitia.sdk.agreementsigning

import android.util.Log
import com.syvitia.sdk.IGGURLHelper
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.service.request.IGGServiceClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class IGGAgreementSigningService(gameId: String, secretKey: String) : IGGServiceClient(gameId, secretKey) {

    override fun getRestDomain(): String {
        return IGGURLHelper.getIGGPoliciesApi()
    }

    override fun getApiVersion(): String {
        return "1.0"
    }

    /**
     * A parsed reply always means ShouldRenew with the agreement file attached; the already-agreed
     * case arrives as business code 202 instead.
     */
    fun requestStatus(accessToken: String?, listener: IGGStatusRequestListener) {
        val params = HashMap<String, String?>()
        params["access_token"] = accessToken
        getResource("index/has_agreed", params, null, object : ResponseListener {
            override fun onSuccess(response: JSONObject?) {
                val status: IGGAgreementSigningStatus
                try {
                    status = parseSigningStatus(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val exception = IGGExceptionUtils.instantiatedIGGException("320103", "20", 5001)
                    listener.onResponse(exception, null)
                    return
                }
                val exception = IGGException.noneException()
                listener.onResponse(exception, status)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val ex = IGGExceptionUtils.instantiatedIGGException("320104", "10", businessErrorCode)
                // Code 202 becomes a Signed status while the exception is still passed, so callers
                // must look at the status and not only the exception; other codes give a null
                // status.
                val agreementSigningStatus: IGGAgreementSigningStatus? = if (businessErrorCode == 202) {
                    val signedStatus = IGGAgreementSigningStatus()
                    signedStatus.iGGAgreementSigningStatusValue = IGGAgreementSigningStatusValue.IGGAgreementSigningStatusSigned
                    signedStatus
                } else null
                listener.onResponse(ex, agreementSigningStatus)
            }

            override fun onFail(failCode: Int) {
                var errorType = "320101"
                // Fail codes map by group: 3000 or 4000 give 320102, 5000, 5001 or 6000 give
                // 320103, and anything else stays 320101; e.g. failCode 6000 yields type 320103,
                // category 20, code 6000.
                when (failCode) {
                    3000, 4000 -> {
                        errorType = "320102"
                    }
                    5000, 5001, 6000 -> {
                        errorType = "320103"
                    }
                }
                val exception = IGGExceptionUtils.instantiatedIGGException(errorType, "20",
                    failCode)
                listener.onResponse(exception, null)
            }
        })

    }

    @Throws(JSONException::class)
    private fun parseSigningStatus(response: JSONObject?): IGGAgreementSigningStatus {
        val file = IGGAgreementSigningFile()
        val list: MutableList<IGGAgreement> = ArrayList()
        val data = response?.getJSONObject("data")
        val policies = data?.getJSONArray("policies")
        if (policies != null) {

            for (i in 0 until policies.length()) {
                val agreement = policies.getJSONObject(i)
                if (agreement != null) {
                    list.add(parseAgreement(agreement))
                }
            }
        }
        file.agreements = list

        // Once displayLabels exists all three labels are required; getString throws if one is
        // missing.
        val displayLabels = data?.getJSONObject("displayLabels")
        if (displayLabels != null) {
            file.localizedTitle = displayLabels.getString("popupTitle")
            file.localizedCaption = displayLabels.getString("popupMessage")
            file.localizedAction = displayLabels.getString("labelOfAgreeButton")
        }

        val status = IGGAgreementSigningStatus()
        status.iGGAgreementSigningStatusValue = IGGAgreementSigningStatusValue.IGGAgreementSigningStatusShouldRenew
        status.setAgreementSigningFile(file)
        return status
    }

    /**
     * Requested without an access token or other parameters.
     */
    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestListener) {
        getResource("index/policies", null, null, object : ResponseListener {
            override fun onSuccess(response: JSONObject?) {
                val data: JSONArray? = response?.getJSONArray("data")
                // A null response leaves data null and is reported as 320303 with code 5001, the
                // same result as an entry that fails to parse below.
                if (data == null) {
                    val ex = IGGExceptionUtils.instantiatedIGGException("320303", "20", 5001)
                    listener.onResponse(ex, null)
                    return
                }
                try {
                    val list: MutableList<IGGAgreement> = ArrayList()
                    for (i in 0 until data.length()) {
                        val agreement = data.getJSONObject(i)
                        list.add(parseAgreement(agreement))
                    }
                    val assignedAgreements = IGGAssignedAgreements()
                    assignedAgreements.agreements = list
                    val ex = IGGException.noneException()
                    listener.onResponse(ex, assignedAgreements)
                } catch (e: JSONException) {
                    Log.e("", "", e)
                    val ex = IGGExceptionUtils.instantiatedIGGException("320303", "20", 5001)
                    listener.onResponse(ex, null)
                }
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                // Unlike requestStatus, no business code is turned into data here; every business
                // error returns a null list.
                val ex = IGGExceptionUtils.instantiatedIGGException("320304", "10", businessErrorCode)
                listener.onResponse(ex, null)
            }

            override fun onFail(failCode: Int) {
                var errorType = "320301"
                when (failCode) {
                    3000, 4000 -> {
                        errorType = "320302"
                    }
                    5000, 5001, 6000 -> {
                        errorType = "320303"
                    }
                }
                val exception = IGGExceptionUtils.instantiatedIGGException(errorType, "20",
                    failCode)
                listener.onResponse(exception, null)
            }
        })
    }

    /**
     * Copies seven fields from one policy object; each get throws JSONException if its key is
     * missing or of the wrong type, so one bad entry fails the whole list. typeLabel becomes
     * localizedName.
     */
    private fun parseAgreement(agreement: JSONObject): IGGAgreement {
        val item = IGGAgreement()
        item.id = agreement.getInt("id")
        item.title = agreement.getString("title")
        item.type = agreement.getInt("type")
        item.localizedName = agreement.getString("typeLabel")
        item.version = agreement.getString("version")
        item.innerVersion = agreement.getInt("innerVersion")
        item.url = agreement.getString("url")
        return item
    }

    /**
     * The agreements travel as a JSON string in the policies parameter; any success response
     * counts as signed, whatever its body.
     */
    fun sign(accessToken: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener) {
        val params = HashMap<String, String?>()
        params["access_token"] = accessToken
        params["policies"] = agreementsToJson(agreements)
        getResource("index/agree", params, null, object : ResponseListener {
            override fun onSuccess(response: JSONObject?) {
                val ex = IGGException.noneException()
                listener.onSigned(ex)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                val ex = IGGExceptionUtils.instantiatedIGGException("320204", "10", businessErrorCode)
                listener.onSigned(ex)
            }

            // Same grouping as requestStatus with 3202xx types; e.g. failCode 3000 gives 320202.
            override fun onFail(failCode: Int) {
                var errorType = "320201"
                when (failCode) {
                    3000, 4000 -> {
                        errorType = "320202"
                    }
                    5000, 5001, 6000 -> {
                        errorType = "320203"
                    }
                }
                val exception = IGGExceptionUtils.instantiatedIGGException(errorType, "20",
                    failCode)
                listener.onSigned(exception)
            }
        })
    }

    /**
     * Two items give [a,b] with a single comma, written at i = 0 because count − 1 = 1; an empty
     * list gives [].
     */
    private fun agreementsToJson(list: List<IGGAgreement>): String {
        val value = StringBuilder()
        value.append("[")
        val count = list.size

        for ((i, agreement) in list.withIndex()) {
            value.append(agreementToJson(agreement))
            if (i < count - 1) {
                value.append(",")
            }
        }
        value.append("]")

        return value.toString()
    }

    /**
     * Only id, version and innerVersion are sent: id 5, version "2.1", innerVersion 3 give
     * {"id":5,"version":"2.1","innerVersion":3}, with version quoted and both ints bare.
     */
    private fun agreementToJson(agreement: IGGAgreement): String {
        val value = StringBuilder()
        value.append("{")
        value.append("\"").append("id").append("\"").append(":").append(agreement.id).append(",")
        value.append("\"").append("version").append("\"").append(":").append("\"").append(agreement.version)
            .append("\"").append(",")
        value.append("\"").append("innerVersion").append("\"").append(":").append(agreement.innerVersion)
        value.append("}")
        return value.toString()
    }
}

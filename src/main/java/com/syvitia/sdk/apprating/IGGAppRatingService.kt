/*
 * Fetches the app store for a gid and distributor and reports it through a callback.
 * requestDistributorAppStore sends a GET through IGGService and parses the JSON body.
 * exceptionWithError turns transport and server error codes into app rating exceptions, each
 * wrapping the raw code. The listener gets either a none exception with an IGGDistributorAppStore,
 * or a mapped exception with a null store.
 */
package com.syvitia.sdk.apprating

import android.util.Log
import com.syvitia.sdk.IGGURLHelper
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.request.IGGService
import org.json.JSONException
import org.json.JSONObject

class IGGAppRatingService {
    /**
     * The store is non-null only when the exception is the none exception.
     */
    interface IGGAppRatingServiceListener {
        fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?)
    }

    fun requestDistributorAppStore(gid: String, distributor: String,
                                   listener: IGGAppRatingServiceListener) {
        // No query parameters are added here; gid and distributor go into the URL built by
        // IGGURLHelper.
        val param = HashMap<String, String>()
        IGGService().getRequest(
                IGGURLHelper.getAppRatingAPI(gid, distributor), param,
                AppRatingHeaderDelegate,
                object : IGGService.GeneralRequestListener {
                    override fun onGeneralRequestFinished(error: IGGException, httpStatusCode: Int?, responseString: String?) {
                        // A transport failure skips parsing, and its code is converted to an Int
                        // for exceptionWithError.
                        if (error.isOccurred) {
                            listener.onResponse(exceptionWithError(error.code.toInt()), null)
                        } else {
                            try {
                                Log.i(TAG, "responseString:$responseString")
                                val jsonRoot = JSONObject(responseString)
                                // The expected body is
                                // {"error":{"code":0},"data":{"store":{"name","bundle_id","web_url"}}};
                                // a missing key or malformed text throws JSONException, which is
                                // caught below.
                                val resError = jsonRoot.getJSONObject("error")
                                val code = resError.getInt("code")
                                if (code == 0) {
                                    val resData = jsonRoot.getJSONObject("data")
                                    val resStore = resData.getJSONObject("store")
                                    val name = resStore.getString("name")
                                    val bundleId = resStore.getString("bundle_id")
                                    val webUrl = resStore.getString("web_url")
                                    val resultStore = IGGDistributorAppStore(
                                            name, bundleId, webUrl)
                                    listener.onResponse(IGGException.noneException(), resultStore)
                                } else {
                                    // A nonzero server code, e.g. 4000, becomes the network error
                                    // "32".
                                    val nsError = exceptionWithError(resError.getInt("code"))
                                    listener.onResponse(nsError, null)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                // Unparseable or incomplete JSON is reported as the same remote
                                // data error ("20") that codes 5000 and 5001 map to.
                                val exception = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20")
                                listener.onResponse(exception, null)
                            }
                        }
                    }
                })
    }

    /**
     * Maps a numeric code to an app rating exception: 5000 and 5001 give remote data ("20"), 4000
     * and 6000 give system network ("32"), and anything else, such as 404, gives unknown ("10");
     * the raw code is kept as the underlying exception.
     */
    fun exceptionWithError(errorCode: Int): IGGException {
        val sourceError = IGGException.exception(errorCode.toString())
        return when (errorCode) {
            5000 -> {
                IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20")
                        .underlyingException(sourceError)
            }
            4000, 6000 -> {
                IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK, "32")
                        .underlyingException(sourceError)
            }
            5001 -> {
                IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20")
                        .underlyingException(sourceError)
            }
            else -> {
                IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW, "10")
                        .underlyingException(sourceError)
            }
        }
    }

    companion object {
        var TAG = IGGAppRatingService::class.java.simpleName
            private set
    }
}

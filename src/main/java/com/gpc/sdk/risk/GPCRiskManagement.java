/*
 * The first call asks the risk service, passing the default locale's country, and stores the
 * region it returns in private preferences. Later calls answer from that store without a request.
 * An error reply stores nothing, so the next call asks again. A success with no data stores an
 * empty region, which is then served from the cache.
 */
package com.gpc.sdk.risk;

import android.content.Context;
import android.content.SharedPreferences;

import com.gpc.sdk.risk.listener.GPCGetCachedRegionListener;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGServiceClient;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/** Where the risk service places the player; asked once, then answered from the device's cache. */
public class GPCRiskManagement extends IGGServiceClient {
    private static final String PREFERENCES = "gpc_risk";
    /**
     * Preference key of the cached region, inside the gpc_risk file.
     */
    private static final String REGION = "region";

    public GPCRiskManagement() {
        super(DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
    }

    @Override
    protected String getRestDomain() {
        return IGGURLHelper.getRiskAPI();
    }

    @Override
    protected String getApiVersion() {
        return "1.0";
    }

    public void getCachedRegion(Context context, final GPCGetCachedRegionListener listener) {
        final SharedPreferences cache = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Null means the region was never fetched; an empty string is also a cached answer.
        String cached = cache.getString(REGION, null);
        if (cached != null) {
            // Cache hit: the listener is called directly on the calling thread and no request is
            // made.
            listener.onComplete(IGGException.noneException(), cached);
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        // The country of the default locale, for example DE for de_DE; it is empty when the locale
        // has no country.
        parameters.put("country", Locale.getDefault().getCountry());
        getResource("region", parameters, null, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing data object gives an empty region, and optString also yields an empty
                // string when region is absent.
                String region = response.optJSONObject("data") == null ? "" : response.optJSONObject("data").optString("region");
                // Stored before the listener runs, so a listener that calls again gets the cached
                // value.
                cache.edit().putString(REGION, region).apply();
                listener.onComplete(IGGException.noneException(), region);
            }

            @Override
            public void onBusinessError(int code, JSONObject response) {
                // Both failure paths pass an empty region and store nothing. A business error
                // carries 330104 with "10", and a transport failure below carries 330101 with
                // "20".
                listener.onComplete(IGGExceptionUtils.instantiatedIGGException("330104", "10", code), "");
            }

            @Override
            public void onFail(int code) {
                listener.onComplete(IGGExceptionUtils.instantiatedIGGException("330101", "20", code), "");
            }
        });
    }
}

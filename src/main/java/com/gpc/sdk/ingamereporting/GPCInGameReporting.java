/*
 * A report is sent as a "violation" resource creation through the inherited service client, whose
 * domain and API version come from the two overrides. The reporter's game and user ids are read
 * from the compat proxy at report time, so setCompatProxy must be called before report. Each of
 * the three response paths calls onFinish once: with a none-exception on success, otherwise with
 * an exception built from the service's code or the transport code.
 */
package com.gpc.sdk.ingamereporting;

import android.net.Uri;

import com.gpc.sdk.ingamereporting.bean.GPCRuleViolation;
import com.gpc.sdk.ingamereporting.listener.GPCInGameReportingListener;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGServiceClient;

import java.util.HashMap;

import org.json.JSONObject;

/** Sends a player's report of another player to the publisher's reporting service. */
public class GPCInGameReporting extends IGGServiceClient {
    /**
     * Must be set before report, which reads it without a check.
     */
    private GPCInGameReportingCompatProxy compatProxy;

    public GPCInGameReporting() {
        // Requests are signed with the shared SDK instance's game id and secret key, read once
        // when the client is constructed.
        super(DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
    }

    @Override
    protected String getRestDomain() {
        return IGGURLHelper.getInGameReportingAPI();
    }

    @Override
    protected String getApiVersion() {
        return "1.0";
    }

    public void setCompatProxy(GPCInGameReportingCompatProxy proxy) {
        compatProxy = proxy;
    }

    /**
     * The reported player's id and type are sent as they are, and the three free-text fields are
     * escaped. A violation left at its defaults sends empty strings.
     */
    public void report(GPCRuleViolation violation, final GPCInGameReportingListener listener) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("game_id", compatProxy.getGameId());
        parameters.put("reporter", compatProxy.getUserId());
        parameters.put("user_id", violation.getUserId());
        parameters.put("type", violation.getType());
        // Free text is sent escaped: the form body goes as written.
        parameters.put("nickname", Uri.encode(violation.getNickname()));
        parameters.put("content", Uri.encode(violation.getContent()));
        parameters.put("remark", Uri.encode(violation.getRemark()));
        createResource("violation", parameters, null, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onFinish(IGGException.noneException());
            }

            @Override
            public void onBusinessError(int code, JSONObject response) {
                // Business error: the service's own code is passed along with 350104 and "10".
                listener.onFinish(IGGExceptionUtils.instantiatedIGGException("350104", "10", code));
            }

            @Override
            public void onFail(int code) {
                // Transport failure: the code goes with 350101 and "20" instead, which keeps it
                // apart from a business error.
                listener.onFinish(IGGExceptionUtils.instantiatedIGGException("350101", "20", code));
            }
        });
    }
}

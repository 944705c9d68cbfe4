/*
 * Looks up which IGG accounts are linked to one or more third-party account IDs on the network
 * given at construction. Both find overloads check the session and the input first.
 * queryRelationships then posts the access key, game ID, network name and ID list to the UMS
 * GetMIDBy3rdIdBatch endpoint through IGGServiceCall. The response callback hands the listener
 * either a list of relationships with a none exception, or null with an error. That error comes
 * from a transport failure, a non-zero shortErrCode or a JSON parse failure.
 */
package com.syvitia.sdk.account.socialcircle;

import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用 find() 方法查找一组第三方账号 ID 和 IGG Account 之间的映射关系。
 * <p/>
 * 每次查找的 ID 都应来自同一个第三方网络，不属于同一个第三方的数据就别放到一起。
 */
public class IGGAccountRelationshipFinder {
    private static final String TAG = "RelationshipFinder";
    /**
     * The session must carry a login type and an access key; this is checked on each find call,
     * not in the constructor.
     */
    private IGGSession session;
    private IGGAcceptedNetwork network;

    public IGGAccountRelationshipFinder(IGGSession session, IGGAcceptedNetwork type) {
        this.session = session;
        this.network = type;
    }

    public interface IGGAccountRelationshipFinderListener {
        void onFindingFinished(IGGException error, List<IGGAccountRelationship> relationships);
    }

    /**
     * 查找某个第三方账号 ID 和 IGG Account 是否有映射关系。
     */
    public void find(final String thirdPlatformAccountId, final IGGAccountRelationshipFinderListener listener) {
        // Bad input throws a RuntimeException on the caller's thread instead of reaching the
        // listener.
        if (session == null || session.getLoginType() == null || session.getAccesskey() == null) {
            throw new RuntimeException("param " + "session" + " error.");
        }

        // Only null is rejected here; an empty string is sent as it is.
        if (thirdPlatformAccountId == null) {
            throw new RuntimeException("param " + "thirdPlatformAccountId" + " empty.");
        }
        queryRelationships(thirdPlatformAccountId, listener);
    }

    /**
     * 查找某一组第三方账号 ID 和 IGG Account 是否有映射关系。
     * <p/>
     * 所有 ID 以逗号连接后，通过一次远程接口查询。
     */
    public void find(final List<String> thirdPlatformAccountIds, final IGGAccountRelationshipFinderListener listener) {
        if (session == null || session.getLoginType() == null || session.getAccesskey() == null) {
            throw new RuntimeException("param " + "session" + " error.");
        }

        if (thirdPlatformAccountIds == null || thirdPlatformAccountIds.size() == 0) {
            throw new RuntimeException("param " + "thirdPlatformAccountIds" + " empty.");
        }
        StringBuilder strB = new StringBuilder("");
        // IDs are joined with commas: ["a","b","c"] builds "a,b,c,", and the trailing comma is
        // then deleted to give "a,b,c". The non-empty check above guarantees there is a comma to
        // delete.
        for (String id : thirdPlatformAccountIds) {
            strB.append(id).append(",");
        }

        strB.deleteCharAt((strB.length() - 1));
        queryRelationships(strB.toString(), listener);
    }

    private void queryRelationships(String thirdPlatformAccountIds, final IGGAccountRelationshipFinderListener listener) {
        // The network's name is sent as s_type, so the network passed to the constructor and its
        // name must be set before any query.
        String type = this.network.name;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", session.getAccesskey());
        parameters.put("m_game_id", DRARIZO.sharedInstance().getGameId());
        parameters.put("s_type", type);
        // b_key carries either the single ID or the comma-joined list.
        parameters.put("b_key", thirdPlatformAccountIds);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/GetMIDBy3rdIdBatch?short_code=1"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String response) {
                        // On a failed request the listener gets null relationships and the mapped
                        // error; the raw response is only logged.
                        if (error.isOccurred()) {
                            Log.w(TAG, "find thirdPlatformAccountIds request failed: " + response);
                            listener.onFindingFinished(mapFindError(error), null);
                        } else {
                            Log.i(TAG, "find thirdPlatformAccountIds request : " + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // shortErrCode arrives as a string and is parsed as an integer,
                                // where 0 means success.
                                String shortError = json.getString("shortErrCode");
                                Log.i(TAG, "shortErrCode:" + shortError);
                                int code = Integer.parseInt(shortError);
                                if (code == 0) {
                                    List<IGGAccountRelationship> ret = new ArrayList<>();
                                    // result."0" maps each third-party ID to its IGG ID. For
                                    // example, {"result":{"0":{"a":"123"}}} yields one
                                    // relationship with ID a and IGG ID 123, while an empty object
                                    // yields an empty list.
                                    JSONObject result = new JSONObject(response).getJSONObject("result")
                                            .getJSONObject("0");
                                    Iterator<String> iterator = result.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        IGGAccountRelationship relationship = IGGAccountRelationship.relationship(
                                                network, key);
                                        relationship.setIGGId(result.getString(relationship.getRelationshipId()));
                                        ret.add(relationship);
                                    }
                                    listener.onFindingFinished(IGGException.noneException(), ret);
                                } else {
                                    // A non-zero server code produces error 111114, built with
                                    // that code.
                                    listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111114",
                                            "20", code), null);
                                }
                            } catch (JSONException e) {
                                Log.w(TAG, "find thirdPlatformAccountIds JSONException: " + e.getMessage());
                                e.printStackTrace();
                                // Malformed JSON or a missing field produces error 111113 with the
                                // fixed code 301.
                                listener.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("111113",
                                        "20", 301), null);
                            }
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance()
                .getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 将请求错误映射为查找错误。
     */
    private IGGException mapFindError(IGGException error) {
        IGGException ret = null;
        IGGException underError = IGGException.exception(error.getCode());
        // Transport codes 4000 and 6000 map to 111702, 5000 and 5001 to 111703, and any other code
        // to 111701; for example, 5001 gives 111703. The original code is attached as the
        // underlying exception. The code is read with Integer.parseInt here, so it must be
        // numeric.
        switch (Integer.parseInt(error.getCode())) {
            case 4000:
            case 6000:
                ret = IGGException.exception("111702", "32").underlyingException(underError);
                break;
            case 5000:
                ret = IGGException.exception("111703", "20").underlyingException(underError);
                break;
            case 5001:
                ret = IGGException.exception("111703", "20").underlyingException(underError);
                break;
            default:
                ret = IGGException.exception("111701", "10").underlyingException(underError);
        }
        return ret;
    }
}

/*
 * Entry point for three social-circle features: creating relationship finders, uploading a
 * player's friends from one network, and fetching people the player may know. All player data
 * comes through the proxy, which supplies the session, device ID, private key and context, and it
 * is read at call time. Per-player state lives in a SharedPreferences file named social_circle_
 * plus the IGG ID. That file records the uploaded unique IDs for each network and caches the
 * suggestion ETag and body. Both server calls sign their parameters with the MD5 of a key-ordered
 * key=value string followed by the private key.
 */
package com.syvitia.sdk.account.socialcircle;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGSocialCircle {
    private static final String TAG = "IGGSocialCircle";
    private static final String PREFS_NAME_PREFIX = "social_circle_";
    private static final String LAST_UPLOAD_USERS_PREFIX = "last_upload_users_";
    private static final String SUGGEST_ETAG_KEY = "find_people_player_may_know_etag";
    private static final String SUGGEST_VALUE_KEY = "find_people_player_may_know_value";
    /**
     * setProxy replaces this default for every later call on this object.
     */
    private IGGSocialCircleCompatProxy proxy = new IGGSocialCircleCompatDefaultProxy();
    private IGGService service = new IGGService();

    public void setProxy(IGGSocialCircleCompatProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * The finder keeps the session that is current at this call; a later setProxy does not change
     * it.
     */
    public IGGAccountRelationshipFinder findFriendsComeFrom(IGGAcceptedNetwork type) {
        return new IGGAccountRelationshipFinder(proxy.playerSession(), type);
    }

    public void registerFriends(IGGAcceptedNetwork type, ArrayList<IGGAcceptedNetworkUser> subscribeFriends, IGGSocialCircleListener callback) {
        // A missing type or an empty name reports error 112005 through the callback, without
        // sending any request.
        if (type == null || TextUtils.isEmpty(type.name)) {
            callback.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112005", "10", 100));
        } else {
            // Only users not yet recorded as uploaded for this network are sent. A null list, an
            // empty list, or one whose users were all uploaded earlier ends in error 112006.
            ArrayList<IGGAcceptedNetworkUser> newSubscribeFriends = filterNewUsers(type.name, subscribeFriends);
            if (newSubscribeFriends == null || newSubscribeFriends.size() == 0) {
                callback.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112006", "10", 101));
            } else {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("type", type.name);
                parameters.put("access_token", proxy.playerSession().getAccesskey());
                // Seconds since the epoch, used both as a parameter and inside the signature.
                String timestamp = "" + System.currentTimeMillis() / 1000;
                parameters.put("timestamp", timestamp);
                parameters.put("device_id", proxy.getDeviceId());
                String platformFriends = IGGAcceptedNetworkUser.convertArrayToJson(newSubscribeFriends);
                parameters.put("platform_friends", platformFriends);
                // The signed string lists the parameters in alphabetical key order as key=value
                // pairs joined by &, then appends the private key directly, as in
                // access_token=K&device_id=D&platform_friends=[...]&timestamp=T&type=N followed by
                // the key. platform_friends here is the same string that was put into the
                // parameters.
                String rawData = "access_token=" + proxy.playerSession().getAccesskey() + "&device_id=" + proxy.getDeviceId() +
                        "&platform_friends=" + platformFriends + "&timestamp=" + timestamp + "&type=" + type.name +
                        proxy.getPrivateKey();
                Log.i(TAG, "sign UP:" + new MD5().getMD5ofStr(rawData));
                // The MD5 hex digest is lowercased before it is sent.
                String sign = new MD5().getMD5ofStr(rawData).toLowerCase();
                Log.i(TAG, "sign:" + sign);
                parameters.put("sign", sign);
                service.postRequest(IGGURLHelper.getSocialCircleAPI() + "/platform_friend/add",
                        parameters, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {
                            @Override
                            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String ret) {
                                if (error.isNone()) {
                                    try {
                                        JSONObject json = new JSONObject(ret);
                                        // Success is judged by error.code in the response body,
                                        // not by the HTTP status.
                                        json = json.getJSONObject("error");
                                        int retCode = json.getInt("code");
                                        if (retCode == 0) {
                                            // The uploaded IDs are recorded before the callback
                                            // runs, so the next call skips them.
                                            saveUploadedUsers(newSubscribeFriends, type);
                                            callback.onRegisteringFinished(IGGException.noneException());
                                        } else {
                                            callback.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112001", "10", 101));
                                        }
                                    } catch (Exception ex) {
                                        // A body that is not JSON or lacks error.code gives 112003
                                        // with code 102.
                                        callback.onRegisteringFinished(IGGExceptionUtils.instantiatedIGGException("112003", "10", 102));
                                    }
                                } else {
                                    callback.onRegisteringFinished(mapRegisterError(error));
                                }
                            }
                        });
            }
        }
    }

    /**
     * Any exception stops the scan and returns the users collected so far. The stored list is
     * re-read once for each user, through isAlreadyUploaded.
     */
    private ArrayList<IGGAcceptedNetworkUser> filterNewUsers(String accessType, ArrayList<IGGAcceptedNetworkUser> users) {
        ArrayList<IGGAcceptedNetworkUser> ret = new ArrayList<>();
        try {
            for (IGGAcceptedNetworkUser accessUser : users) {
                if (!isAlreadyUploaded(accessType, accessUser.uniqueId)) {
                    ret.add(accessUser);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Compares the raw uniqueId, as saveUploadedUsers stores it, not the space-stripped uid that
     * is sent. A missing entry reads as "[]", and any read or parse failure counts as not
     * uploaded.
     */
    private boolean isAlreadyUploaded(String accessType, String uniqueId) {
        boolean ret = false;
        try {
            SharedPreferences prefs = proxy.getContext().getSharedPreferences(PREFS_NAME_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
            JSONArray array = new JSONArray(prefs.getString(LAST_UPLOAD_USERS_PREFIX + accessType, "[]"));
            int len = array.length();
            for (int i = 0; i < len; i++) {
                if (array.getString(i).equals(uniqueId)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    private void saveUploadedUsers(ArrayList<IGGAcceptedNetworkUser> users, IGGAcceptedNetwork type) {
        if (users == null || users.size() <= 0) {
            return;
        }
        SharedPreferences prefs = proxy.getContext().getSharedPreferences(PREFS_NAME_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
        try {
            // New IDs are appended to the existing array for this network, so the record grows
            // across uploads; commit writes it synchronously.
            JSONArray array = new JSONArray(prefs.getString(LAST_UPLOAD_USERS_PREFIX + type.name, "[]"));
            for (IGGAcceptedNetworkUser accessUser : users) {
                array.put(accessUser.uniqueId);
            }
            prefs.edit().putString(LAST_UPLOAD_USERS_PREFIX + type.name, array.toString()).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private IGGException mapRegisterError(IGGException error) {
        IGGException ret = null;
        // A code that does not parse as an integer leaves errorCode at 0, so it falls to the
        // default, 112001.
        IGGException underlying = IGGException.exception(error.getCode() + "");
        int errorCode = 0;
        try {
            errorCode = Integer.valueOf(error.getCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        switch (errorCode) {
            // Codes 4000 and 6000 map to 112002, 5000 and 5001 to 112003, and all others to
            // 112001, each with the original code underneath.
            case 4000:
            case 6000:
                ret = IGGException.exception("112002", "32").underlyingException(underlying);
                break;
            case 5000:
                ret = IGGException.exception("112003", "20").underlyingException(underlying);
                break;
            case 5001:
                ret = IGGException.exception("112003", "20").underlyingException(underlying);
                break;
            default:
                ret = IGGException.exception("112001", "10").underlyingException(underlying);
                break;
        }
        return ret;
    }

    public void findPeoplePlayerMayKnow(IGGSocialCircleListener callback) {
        SharedPreferences prefs = proxy.getContext().getSharedPreferences(PREFS_NAME_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
        // The stored ETag, or an empty string if there is none, is handed to getRequest together
        // with the request.
        String valueETag = prefs.getString(SUGGEST_ETAG_KEY, "");
        Log.i(TAG, "valueETag:" + valueETag);
        HashMap<String, String> parametersETag = new HashMap<>();
        parametersETag.put("access_token", proxy.playerSession().getAccesskey());
        String timestamp = "" + System.currentTimeMillis() / 1000;
        parametersETag.put("timestamp", timestamp);
        parametersETag.put("device_id", proxy.getDeviceId());
        // Signed the same way as registerFriends, but only access_token, device_id and timestamp
        // are included, in that alphabetical order, followed by the private key.
        String rawDataETag = "access_token=" + proxy.playerSession().getAccesskey()
                + "&device_id=" + proxy.getDeviceId()
                + "&timestamp=" + timestamp
                + proxy.getPrivateKey();
        Log.i(TAG, "sign UP:" + new MD5().getMD5ofStr(rawDataETag));
        String signETag = new MD5().getMD5ofStr(rawDataETag).toLowerCase();
        Log.i(TAG, "sign:" + signETag);
        parametersETag.put("sign", signETag);
        service.getRequest(IGGURLHelper.getSocialCircleAPI() + "/suggest/get", parametersETag, valueETag, new IGGDefaultRequestHeaders(), new IGGService.GetRequestWithETagListener() {
            @Override
            public void onFinished(IGGException error, boolean isSourceUpdate, String valueETag, String ret) {
                Log.i(TAG, "retETag:" + valueETag);
                if (error.isNone()) {
                    try {
                        Log.i(TAG, "isSourceUpdate:" + isSourceUpdate);
                        // updated: cache the new value; otherwise read the cached value
                        if (isSourceUpdate) {
                            SharedPreferences prefs = proxy.getContext().getSharedPreferences(PREFS_NAME_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(SUGGEST_ETAG_KEY, valueETag);
                            editor.putString(SUGGEST_VALUE_KEY, ret);
                            editor.commit();
                        } else {
                            SharedPreferences prefs = proxy.getContext().getSharedPreferences(PREFS_NAME_PREFIX + proxy.playerSession().getIGGId(), Context.MODE_PRIVATE);
                            // With no cached body this is an empty string, which fails to parse
                            // and yields 112009 with code 103.
                            ret = prefs.getString(SUGGEST_VALUE_KEY, "");
                        }
                        Log.i(TAG, "ret:" + ret);
                        JSONObject json = new JSONObject(ret);
                        json = json.getJSONObject("error");
                        int retCode = json.getInt("code");
                        if (retCode == 0) {
                            List<IGGSocialCircleSuggestion> suggestList = new ArrayList<>();
                            json = new JSONObject(ret);
                            // Only data._version 1 is parsed; any other version still reports
                            // success, with an empty list.
                            int version = json.getJSONObject("data").getInt("_version");
                            if (version == 1) {
                                JSONArray array = json.getJSONObject("data").getJSONArray("suggest_list");
                                // Each entry holds an iggid and a connection array of type and
                                // nickname pairs. For example,
                                // {"iggid":"7","connection":[{"type":"x","nickname":"Ann"}]}
                                // becomes one suggestion with one Connection.
                                for (int i = 0, len = array.length(); i < len; i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    IGGSocialCircleSuggestion oneSuggest = new IGGSocialCircleSuggestion();
                                    oneSuggest.setIggId(obj.getString("iggid"));
                                    List<IGGSocialCircleSuggestion.Connection> connections = new ArrayList<>();
                                    JSONArray conns = obj.getJSONArray("connection");
                                    for (int j = 0, len2 = conns.length(); j < len2; j++) {
                                        JSONObject obj2 = conns.getJSONObject(j);
                                        // Only the network's name is filled in, taken from type.
                                        IGGAcceptedNetwork node = new IGGAcceptedNetwork();
                                        node.name = obj2.getString("type");
                                        connections.add(new IGGSocialCircleSuggestion.Connection(node, obj2.getString("nickname")));
                                    }
                                    oneSuggest.setConnections(connections);
                                    suggestList.add(oneSuggest);
                                }
                            }
                            callback.onFindingFinished(IGGException.noneException(), suggestList);
                        } else {
                            // A non-zero error.code is passed on inside error 112007.
                            callback.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("112007", "10", retCode), null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any parse failure, including a missing field, gives 112009 with code
                        // 103.
                        callback.onFindingFinished(IGGExceptionUtils.instantiatedIGGException("112009", "10", 103), null);
                    }
                } else {
                    callback.onFindingFinished(mapFindPeopleError(error), null);
                }
            }
        });
    }

    /**
     * Transport codes 4000 and 6000 map to 112008, and 5000 and 5001 to 112009. Anything else maps
     * to 112007, including a non-numeric code, which is read as 0.
     */
    private IGGException mapFindPeopleError(IGGException error) {
        IGGException ret = null;
        IGGException underlying = IGGException.exception(error.getCode() + "");
        int errorCode = 0;
        try {
            errorCode = Integer.valueOf(error.getCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        switch (errorCode) {
            case 4000:
            case 6000:
                ret = IGGException.exception("112008", "32").underlyingException(underlying);
                break;
            case 5000:
                ret = IGGException.exception("112009", "20").underlyingException(underlying);
                break;
            case 5001:
                ret = IGGException.exception("112009", "20").underlyingException(underlying);
                break;
            default:
                ret = IGGException.exception("112007", "10").underlyingException(underlying);
                break;
        }
        return ret;
    }
}

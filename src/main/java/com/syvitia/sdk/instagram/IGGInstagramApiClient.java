/*
 * Fetches the accounts that the token's owner follows from the Instagram API and hands them to a
 * callback. requestFriends starts a new thread that builds the request URL from the base, path and
 * access token, loads JSON through IGGInstagramJSONParser, and copies each entry of the data array
 * into an IGGInstagramFriend. The listener is called once, on that worker thread. It receives
 * either a no-error exception and the list, or code "101" and null.
 */
package com.syvitia.sdk.instagram;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.instagram.models.IGGInstagramFriend;
import com.syvitia.sdk.instagram.utils.IGGInstagramJSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGInstagramApiClient {


    private static final String TAG = "InstagramApiClient";
    public static final String TAG_DATA = "data";
    public static final String TAG_USERNAME = "username";
    public static final String TAG_PROFILE_PICTURE = "profile_picture";
    public static final String TAG_FULL_NAME = "full_name";
    public static final String TAG_ID = "id";


    private String apiBaseUrl = "https://api.instagram.com/v1";
    private String followsPath = "/users/self/follows";
    private String accessToken;



    public IGGInstagramApiClient(String accessToken) {
        this.accessToken = accessToken;
    }


    public interface FriendsRequestListener{
        public void onFinished(IGGException error, List<IGGInstagramFriend> friendList);

    }

    /**
     * Returns at once without waiting for the request; the callback runs on the new thread, not
     * the caller's.
     */
    public void requestFriends(final FriendsRequestListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = null;

                    JSONArray dataJSON;
                    IGGInstagramFriend friend;
                    // Filled in array order, so the result keeps the ordering the API returned.
                    List<IGGInstagramFriend> friendsList = new ArrayList<IGGInstagramFriend>();
                    String url = apiBaseUrl + followsPath + "?access_token="
                            + accessToken;
                    IGGInstagramJSONParser jsonParser = new IGGInstagramJSONParser();


                    jsonObject = jsonParser.getJSONFromUrlByGet(url);

                    // A null parser result, a missing data array or any entry lacking one of the
                    // four keys throws, and the catch turns that into the "101" result, so one
                    // incomplete entry drops the whole list.
                    dataJSON = jsonObject.getJSONArray(TAG_DATA);
                    for (int j = 0; j < dataJSON.length(); j++) {

                        friend = new IGGInstagramFriend();
                        JSONObject rowjsonData = dataJSON.getJSONObject(j);
                        friend.userName = rowjsonData.getString(TAG_USERNAME);
                        friend.profilePicture = rowjsonData.getString(TAG_PROFILE_PICTURE);
                        friend.fullName = rowjsonData.getString(TAG_FULL_NAME);
                        friend.id = rowjsonData.getString(TAG_ID);
                        friendsList.add(friend);

                    }

                    System.out.println("jsonObject::" + jsonObject);


                    listener.onFinished(IGGException.noneException(),friendsList);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFinished(IGGException.exception("101"),null);
                }

            }
        }).start();



    }




}

/*
 * Checks that IGGInstagramApiClient reads the follows list for a token from the test server and
 * turns each JSON entry into an IGGInstagramFriend. The snake_case keys full_name and
 * profile_picture end up in the fullName and profilePicture fields. A token with no server entry
 * fails with code 101 and gives a null list.
 */
package com.syvitia.sdk.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.instagram.models.IGGInstagramFriend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import stubs.server.PublisherServer;

/** IGGInstagramApiClient reads the accounts a token's owner follows. */
public class InstagramApiClientTest extends SdkCase {

    @Test
    public void followsOfTheTokensOwnerAreReadAndAnUnknownTokenFails() throws Exception {
        String token = unique("ig-");
        // A JSON array holding one followed account is stored as a string under
        // instagram.follows.<token>; the client is expected to find it by that token.
        PublisherServer.STATE.put("instagram.follows." + token, new JSONArray().put(new JSONObject().put("id", "17")
                .put("username", "ann").put("full_name", "Ann A").put("profile_picture", "https://img.example/ann.jpg")).toString());
        Object[] r = result(d -> new IGGInstagramApiClient(token).requestFriends((e, list) -> d.set(new Object[] {e, list})));
        assertTrue(((IGGException) r[0]).isNone());
        @SuppressWarnings("unchecked")
        IGGInstagramFriend friend = ((List<IGGInstagramFriend>) r[1]).get(0);
        assertEquals("17", friend.id);
        assertEquals("ann", friend.userName);
        assertEquals("Ann A", friend.fullName);
        assertEquals("https://img.example/ann.jpg", friend.profilePicture);

        // No STATE entry exists for this token, so the request is refused.
        Object[] refused = result(d -> new IGGInstagramApiClient("not-a-token").requestFriends((e, list) -> d.set(new Object[] {e, list})));
        assertEquals("101", ((IGGException) refused[0]).getCode());
        assertNull(refused[1]);
    }
}

/*
 * Creates a facebook member to act as the friend, then logs in a device member and has
 * IGGSocialCircle register two contacts: the friend's token and one no member has. Registering the
 * same list again fails. findPeoplePlayerMayKnow, called twice, must return only the friend with
 * the registered nickname. findFriendsComeFrom maps a token list to relationships for known
 * members only. One listener object serves both register and find calls.
 */
package com.syvitia.sdk.account.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** IGGSocialCircle: registering a player's friends, finding who they are in the game. */
public class SocialCircleTest extends SdkCase {

    @Test
    public void registeredFriendsAreFoundAsPlayersTheyAre() {
        IGGThirdPartyAuthorizationProfile friendAccount = new IGGThirdPartyAuthorizationProfile();
        friendAccount.setPlatform("facebook");
        friendAccount.setToken(unique("fb-"));
        String friend = ((IGGSession) result(d -> IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(
                friendAccount, (e, s) -> d.set(new Object[] {e, s})))[1]).getIGGId();
        // The device member logged in last is the one whose friends are registered and found
        // below.
        result(d -> IGGLogin.sharedInstance().createAndLoginWithDevice((e, s) -> d.set(new Object[] {e, s})));

        IGGSocialCircle circle = new IGGSocialCircle();
        IGGAcceptedNetwork facebook = new IGGAcceptedNetwork();
        // Only the network name is set.
        facebook.name = "facebook";
        // mobileContactUser takes a nickname and a key; both keys are facebook tokens, the first
        // the friend's and the second one no member has.
        ArrayList<IGGAcceptedNetworkUser> friends = new ArrayList<>(Arrays.asList(
                IGGAcceptedNetworkUser.mobileContactUser("Bée", friendAccount.getToken()),
                IGGAcceptedNetworkUser.mobileContactUser("Nobody", unique("fb-"))));
        Object[] registered = result(d -> circle.registerFriends(facebook, friends, listener(d)));
        assertTrue(((IGGException) registered[0]).isNone());
        // Friends already registered are not sent again.
        assertError(result(d -> circle.registerFriends(facebook, friends, listener(d)))[0], "112006", "101");

        // Both rounds must give the same single suggestion: the friend, under the nickname
        // registered for its token.
        for (int i = 0; i < 2; i++) { // the second answer is "not modified", read from the stored copy
            List<IGGSocialCircleSuggestion> found = find(circle);
            assertEquals(1, found.size());
            assertEquals(friend, found.get(0).getIggId());
            assertEquals("Bée", found.get(0).getConnecton(facebook).getNickname());
        }

        // "fb-unknown" matches no member, so only the friend's relationship comes back, keyed by
        // the friend's token.
        Object[] relations = result(d -> circle.findFriendsComeFrom(facebook).find(
                Arrays.asList(friendAccount.getToken(), "fb-unknown"), (e, list) -> d.set(new Object[] {e, list})));
        @SuppressWarnings("unchecked")
        List<IGGAccountRelationship> list = (List<IGGAccountRelationship>) relations[1];
        assertEquals(1, list.size());
        assertEquals(friend, list.get(0).getIGGId());
        assertEquals(friendAccount.getToken(), list.get(0).getRelationshipId());
    }

    /** Stores the arguments of whichever callback comes. */
    private static IGGSocialCircleListener listener(AtomicReference<Object[]> d) {
        // Stores one element for a register result and two for a find result, so callers index by
        // the call they made.
        return new IGGSocialCircleListener() {
            @Override
            public void onRegisteringFinished(IGGException exception) {
                d.set(new Object[] {exception});
            }

            @Override
            public void onFindingFinished(IGGException exception, List<IGGSocialCircleSuggestion> suggestions) {
                d.set(new Object[] {exception, suggestions});
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static List<IGGSocialCircleSuggestion> find(IGGSocialCircle circle) {
        // Requires no error and returns the suggestion list at index 1.
        Object[] r = result(d -> circle.findPeoplePlayerMayKnow(listener(d)));
        assertTrue(((IGGException) r[0]).isNone());
        return (List<IGGSocialCircleSuggestion>) r[1];
    }
}

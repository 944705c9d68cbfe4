/*
 * Drives one IGGSession through its requests after a device member is created. The session is
 * restored from storage, its token verified and its account info read, then it is bound to a fresh
 * facebook user and an email. The binding profile must list three entries, and the bound email
 * must log in to the same member. A second test creates a googleplay member and then a device
 * member, and checks that binding the first member's token to the second fails and names the
 * owner.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** IGGSession: restore, verify, account info, binding profile, binding a platform and an email. */
public class SessionTest extends SdkCase {

    /**
     * Creates and logs in a device member and returns index 1 of the callback arguments, the
     * session; the error is not checked.
     */
    private static IGGSession deviceMember() {
        return (IGGSession) result(d -> IGGLogin.sharedInstance().createAndLoginWithDevice((e, s) -> d.set(new Object[] {e, s})))[1];
    }

    static IGGThirdPartyAuthorizationProfile profile(String platform, String token) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform(platform);
        profile.setToken(token);
        return profile;
    }

    @Test
    public void sessionIsRestoredVerifiedDescribedAndBoundToAPlatformAndAnEmail() throws Exception {
        String iggId = deviceMember().getIGGId();
        // restoreAsCurrent reads back the session the device login stored.
        IGGSession session = IGGSession.restoreAsCurrent();
        assertEquals(iggId, session.getIGGId());
        assertEquals(IGGLoginType.GUEST, session.getLoginType());
        assertTrue(session.isValid());

        // The verify callback's third argument is a JSON string whose iggid must match the member.
        Object[] verified = result(d -> session.requestVerifyAccessToken((e, valid, info) -> d.set(new Object[] {e, valid, info})));
        assertTrue((Boolean) verified[1]);
        assertEquals(iggId, new JSONObject((String) verified[2]).getString("iggid"));
        Object[] info = result(d -> session.requestAccountInfo((e, json) -> d.set(new Object[] {e, json})));
        assertEquals(iggId, new JSONObject((String) info[1]).getString("iggid"));

        String facebookUser = unique("fb-");
        Object[] platform = result(d -> session.bindToThirdPartyAccount(profile("facebook", facebookUser), (e, id) -> d.set(new Object[] {e, id})));
        // Binding a facebook user no member owns answers with id "0".
        assertEquals("0", platform[1]);
        String email = unique("s") + "@mail.example";
        Object[] bound = result(d -> session.bindToEmail(email, "pass-1", (e, ok, mail) -> d.set(new Object[] {e, ok, mail})));
        assertEquals(true, bound[1]);
        assertEquals(email, bound[2]);

        // Asks for three binding types as one comma-separated string; each entry in the answer is
        // a JSON string, so the facebook user shows up as its "key" field.
        Object[] profiles = result(d -> session.requestBindingProfile("guest,facebook,email", (e, list) -> d.set(new Object[] {e, list})));
        @SuppressWarnings("unchecked")
        List<String> list = (List<String>) profiles[1];
        assertEquals(3, list.size());
        assertTrue(list.toString().contains("\"key\":\"" + facebookUser + "\""));
        // The email binding took the MD5 of the password, as the email login sends it.
        Object[] login = result(d -> IGGLogin.sharedInstance().loginWithEmail(email, "pass-1", (e, s) -> d.set(new Object[] {e, s})));
        assertEquals(iggId, ((IGGSession) login[1]).getIGGId());
    }

    @Test
    public void platformAccountOfAnotherMemberIsReportedWithThatMember() {
        String token = unique("gp-");
        IGGSession owner = (IGGSession) result(d -> IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(
                profile("googleplay", token), (e, s) -> d.set(new Object[] {e, s})))[1];
        IGGSession other = deviceMember();
        Object[] r = result(d -> other.bindToThirdPartyAccount(profile("googleplay", token), (e, id) -> d.set(new Object[] {e, id})));
        // The googleplay account already belongs to owner, so the bind fails with 111411 over
        // 12204 and the callback's id names the owner.
        assertError(r[0], "111411", "12204");
        assertEquals(owner.getIGGId(), r[1]);
    }
}

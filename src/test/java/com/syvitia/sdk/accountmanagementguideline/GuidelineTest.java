/*
 * Drives IGGAccountManagementGuideline and its scene objects end to end. The first test creates a
 * guest with the guest login scene, checks it and logs in again. It then binds a facebook account
 * and a code-verified email through the binding scenes, compares what loadUser lists before and
 * after, and logs in with the bound email. The second test creates members through the third-party
 * and email login scenes, and shows that a password login for an unknown email creates a new
 * member. It then resets a password with the reset scene and logs in with the new one. Where a
 * scene method takes more than one listener type, the lambda's cast picks it.
 */
package com.syvitia.sdk.accountmanagementguideline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication.IGGCandidateState;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGEmailBindingScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGEmailLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGGuestLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** IGGAccountManagementGuideline.loadUser and its login, binding and password-reset scenes. */
public class GuidelineTest extends SdkCase {
    private final IGGAccountManagementGuideline guideline = IGGAccountManagementGuideline.sharedInstance();

    /**
     * Calls loadUser, requires no error and returns the profile.
     */
    private IGGUserProfile loadUser() {
        Object[] r = result(d -> guideline.loadUser((e, profile) -> d.set(new Object[] {e, profile})));
        assertTrue(((IGGException) r[0]).isNone());
        return (IGGUserProfile) r[1];
    }

    /**
     * Reduces each binding to "TYPE" or "TYPE:displayName" so sets compare without regard to
     * order; a guest gives "GUEST", an email binding "EMAIL:" plus the address.
     */
    private static Set<String> types(IGGUserProfile profile) {
        Set<String> types = new HashSet<>();
        for (IGGUserBindingProfile binding : profile.getBindingProfiles()) {
            types.add(binding.getType() + (binding.getDisplayName() == null ? "" : ":" + binding.getDisplayName()));
        }
        return types;
    }

    private static IGGThirdPartyAuthorizationProfile facebook(String token) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken(token);
        return profile;
    }

    @Test
    public void loadUserListsTheBindingsTheGuestSceneAndTheBindingScenesMade() {
        IGGGuestLoginScene guest = new IGGGuestLoginScene();
        Object[] unbound = result(d -> guest.checkCandidate((e, bound, id) -> d.set(new Object[] {e, bound, id})));
        // Before creation the device has no bound member.
        assertFalse((Boolean) unbound[1]);
        IGGSession created = (IGGSession) result(d -> guest.createAndLogin((e, s) -> d.set(new Object[] {e, s})))[1];
        Object[] bound = result(d -> guest.checkCandidate((e, isBound, id) -> d.set(new Object[] {e, isBound, id})));
        // After creation the check's third argument is the new member's id.
        assertEquals(created.getIGGId(), bound[2]);
        IGGSession guestSession = (IGGSession) result(d -> guest.login((e, s) -> d.set(new Object[] {e, s})))[1];
        assertEquals(created.getIGGId(), guestSession.getIGGId());

        IGGUserProfile profile = loadUser();
        assertEquals(created.getIGGId(), profile.getIGGID());
        assertEquals("GUEST", profile.getLoginType());
        // A fresh guest has exactly one binding, GUEST.
        assertEquals(Set.of("GUEST"), types(profile));

        String token = unique("fb-");
        Object[] platform = result(d -> new IGGThirdPartyAccountBindingScene().bind(facebook(token), (e, id) -> d.set(new Object[] {e, id})));
        // Binding a facebook token no member owns answers with id "0".
        assertEquals("0", platform[1]);
        String email = unique("g") + "@mail.example";
        IGGEmailBindingScene emailScene = new IGGEmailBindingScene(app);
        Object[] candidate = result(d -> emailScene.checkCandidate(email, (e, state, id) -> d.set(new Object[] {e, state, id})));
        // The email has no account yet, so its state is AVALIABLE.
        assertEquals(IGGCandidateState.AVALIABLE, candidate[1]);
        // sendVerificationCode takes no email here; bind then gets the email and the code stored
        // under email_binding.
        assertTrue(((IGGException) result(d -> emailScene.sendVerificationCode((e, r) -> d.set(new Object[] {e, r})))[0]).isNone());
        Object[] emailBound = result(d -> emailScene.bind(email, "pass-1", sentCode("email_binding", email),
                (IGGEmailBindingScene.IGGEmailVerificationCodeBindingListener) (e, mail) -> d.set(new Object[] {e, mail})));
        assertEquals(email, emailBound[1]);

        // The facebook binding has no display name, while the email one shows its address.
        assertEquals(Set.of("GUEST", "FACEBOOK", "EMAIL:" + email), types(loadUser()));
        // The email now bound logs in (the binding took the password in plain, the login sends its MD5).
        Object[] login = result(d -> new IGGEmailLoginScene(app).login(email, "pass-1",
                (IGGEmailLoginScene.IGGEmailPasswodLoginListener) (e, s) -> d.set(new Object[] {e, s})));
        assertEquals(created.getIGGId(), ((IGGSession) login[1]).getIGGId());
    }

    @Test
    public void loginScenesCreateAndLogInAndTheResetSceneResetsThePassword() {
        IGGThirdPartyAccountLoginScene platform = new IGGThirdPartyAccountLoginScene();
        IGGThirdPartyAuthorizationProfile profile = facebook(unique("fb-"));
        IGGSession fromPlatform = (IGGSession) result(d -> platform.createAndLogin(profile, (e, s) -> d.set(new Object[] {e, s})))[1];
        Object[] check = result(d -> platform.checkCandidate(profile, (e, isBound, id) -> d.set(new Object[] {e, isBound, id})));
        // The check's third argument names the member the platform scene just created.
        assertEquals(fromPlatform.getIGGId(), check[2]);
        Object[] again = result(d -> platform.login(profile, (e, s) -> d.set(new Object[] {e, s})));
        assertEquals(fromPlatform.getIGGId(), ((IGGSession) again[1]).getIGGId());

        IGGEmailLoginScene emailScene = new IGGEmailLoginScene(app);
        String email = unique("l") + "@mail.example";
        // An email with no account is AVALIABLE before a code is sent.
        assertEquals(IGGCandidateState.AVALIABLE, result(d -> emailScene.checkCandidate(email, (e, s, id) -> d.set(new Object[] {e, s, id})))[1]);
        assertTrue(((IGGException) result(d -> emailScene.sendVerificationCode(email, (e, r) -> d.set(new Object[] {e, r})))[0]).isNone());
        IGGSession fromEmail = (IGGSession) result(d -> emailScene.createAndLogin(email, "pass-1", sentCode("email_registration", email),
                (e, s) -> d.set(new Object[] {e, s})))[1];
        // Creating by email gives a member distinct from the platform one.
        assertNotEquals(fromPlatform.getIGGId(), fromEmail.getIGGId());
        String other = unique("m") + "@mail.example";
        // Password login with the create-and-login listener, for an email never registered,
        // creates a new member instead of failing.
        IGGSession created = (IGGSession) result(d -> emailScene.login(other, "pass-9",
                (IGGEmailLoginScene.IGGEmailCreateAndLoginListener) (e, s) -> d.set(new Object[] {e, s})))[1];
        assertNotEquals(fromEmail.getIGGId(), created.getIGGId());

        IGGEmailPasswordResetScene reset = guideline.getEmailPasswordResetScene(app);
        // The email now has an account, so the reset scene reports UNAVAIABLE.
        assertEquals(IGGCandidateState.UNAVAIABLE, result(d -> reset.checkCandidate(email, (e, s) -> d.set(new Object[] {e, s})))[1]);
        assertTrue(((IGGException) result(d -> reset.sendVerificationCode(email, (e, r) -> d.set(new Object[] {e, r})))[0]).isNone());
        assertTrue(((IGGException) result(d -> reset.reset(email, "pass-2", sentCode("email_password_reset", email),
                (IGGEmailPasswordResetScene.IGGEmailResetPasswordListener) e -> d.set(new Object[] {e})))[0]).isNone());
        // After the reset, the password login with pass-2 reaches the member created by email.
        Object[] login = result(d -> emailScene.login(email, "pass-2",
                (IGGEmailLoginScene.IGGEmailPasswodLoginListener) (e, s) -> d.set(new Object[] {e, s})));
        assertEquals(fromEmail.getIGGId(), ((IGGSession) login[1]).getIGGId());
    }
}

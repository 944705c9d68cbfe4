/*
 * Exercises the shared IGGLogin against the PublisherServer started in SdkCase. Most tests fire an
 * asynchronous login call whose callback stores its arguments in an AtomicReference, then wait on
 * the main looper until that holder fills. The start tests cover several cases: a first start
 * creating a guest, a second start restoring the stored session, a start after the stored
 * preferences are cleared, a start with a token the server does not know, and a start with no
 * delegate. The third-party and email tests check bind state before and after creating an account,
 * log in again, then try a duplicate creation or a wrong password.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** IGGLogin: start, guest / device, third-party and email login, creation and bind checks. */
public class LoginTest extends SdkCase {
    /**
     * Obtained from sharedInstance(), so each test sets its own delegate before calling start.
     */
    private final IGGLogin login = IGGLogin.sharedInstance();

    /**
     * Runs start and waits for its callback, whose error and session arrive packed in an array.
     * The error must report none, and the session is returned so callers can compare ids and keys
     * across starts.
     */
    private IGGSession start() throws Exception {
        AtomicReference<Object[]> done = new AtomicReference<>();
        login.start((e, s) -> done.set(new Object[] {e, s}));
        Object[] r = await(done);
        assertTrue(((IGGException) r[0]).isNone());
        return (IGGSession) r[1];
    }

    @Test
    public void startCreatesTheDeviceMemberThenRestoresItsSessionOrLogsTheDeviceInAsGuest() throws Exception {
        // A no-op delegate is enough here, since start refuses a null delegate (see
        // startWithoutADelegateIsRefused).
        login.setLoginDelegate(s -> {});
        IGGSession created = start();
        assertEquals(IGGLoginType.GUEST, created.getLoginType());

        // The second start on the same device must give the same id and the same access key, so
        // the stored session was restored.
        IGGSession restored = start();
        assertEquals(created.getIGGId(), restored.getIGGId());
        assertEquals(created.getAccesskey(), restored.getAccesskey());

        // Clearing the session's preferences file leaves nothing to restore. The third start keeps
        // the member id but gets a new access key, and restoreAsCurrent now reads back that new
        // session.
        app.getSharedPreferences(IGGSession.storageName, 0).edit().clear().commit();
        IGGSession guest = start();
        assertEquals(created.getIGGId(), guest.getIGGId());
        assertNotEquals(created.getAccesskey(), guest.getAccesskey());
        assertEquals(guest.getAccesskey(), IGGSession.restoreAsCurrent().getAccesskey());
    }

    @Test
    public void startWithASessionTheServiceNoLongerKnowsAnswersAndTellsTheDelegate() throws Exception {
        // Receives the session handed to the login delegate when the service rejects it.
        AtomicReference<IGGSession> expired = new AtomicReference<>();
        login.setLoginDelegate(expired::set);
        // Stores a guest session for id 42 with a token the server does not know. Its expiry is
        // set one hour ahead (now plus 3,600,000 ms).
        IGGSession.quickCreate(IGGLoginType.GUEST, "42", "no-such-token", true, "" + (System.currentTimeMillis() + 3600000), null, "k");
        // start throws a checked exception, so inside the lambda given to result it is rethrown as
        // an AssertionError.
        Object[] r = result(d -> {
            try {
                login.start((e, s) -> d.set(new Object[] {e, s}));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The callback gets 111904 over 910, and the delegate then receives the session for id 42.
        assertError(r[0], "111904", "910");
        assertEquals("42", await(expired).getIGGId());
    }

    @Test
    public void startWithoutADelegateIsRefused() {
        login.setLoginDelegate(null);
        // start is expected to throw synchronously. If it returns, the AssertionError thrown next
        // is an Error rather than an Exception, so it escapes the catch below and fails the test.
        try {
            login.start((e, s) -> {});
            throw new AssertionError("started");
        } catch (Exception e) {
            assertEquals("loginDelegate is null", e.getMessage());
        }
    }

    /**
     * Builds a profile with only platform name and token set.
     */
    private static IGGThirdPartyAuthorizationProfile profile(String platform, String token) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform(platform);
        profile.setToken(token);
        return profile;
    }

    /**
     * Adapts a bind-state check to result(): the listener's error, id, bound and assigned
     * arguments are stored at indexes 0 to 3.
     */
    private Object[] checkBound(java.util.function.BiConsumer<IGGLogin, IGGLogin.IGGCheckAccountBindStateListener> check) {
        return result(d -> check.accept(login, (e, id, bound, assigned) -> d.set(new Object[] {e, id, bound, assigned})));
    }

    @Test
    public void thirdPartyAccountIsCreatedOnceThenFoundAndLoggedIn() {
        // A fresh token per run, so the account cannot exist before the first check.
        IGGThirdPartyAuthorizationProfile profile = profile("googleplay", unique("gp-"));
        Object[] unbound = checkBound((l, d) -> l.checkThirdPartyAccountHasBind(profile, d));
        // An account with no member is reported as id "0" with bound false.
        assertEquals("0", unbound[1]);
        assertFalse((Boolean) unbound[2]);

        Object[] created = result(d -> login.createAndLoginWithThirdPartyAuthorization(profile, (e, s) -> d.set(new Object[] {e, s})));
        IGGSession session = (IGGSession) created[1];
        assertEquals(IGGLoginType.GOOGLE_PLAY, session.getLoginType());
        // The created session is the very object held in IGGSession.currentSession.
        assertSame(session, IGGSession.currentSession);

        Object[] bound = checkBound((l, d) -> l.checkThirdPartyAccountHasBind(profile, d));
        assertEquals(session.getIGGId(), bound[1]);
        assertTrue((Boolean) bound[2]);
        Object[] loggedIn = result(d -> login.loginWithThirdPartyAccount(profile, (e, s) -> d.set(new Object[] {e, s})));
        assertEquals(session.getIGGId(), ((IGGSession) loggedIn[1]).getIGGId());

        // Creating the same platform account a second time fails with 111204 over 409.
        Object[] again = result(d -> login.createAndLoginWithThirdPartyAuthorization(profile, (e, s) -> d.set(new Object[] {e, s})));
        assertError(again[0], "111204", "409");
    }

    @Test
    public void emailAccountIsCreatedThenFoundAndLoggedInWithItsPasswordOnly() {
        String email = unique("a") + "@mail.example";
        Object[] created = result(d -> login.createAndLoginWithEmail(email, "pass-1", (e, s) -> d.set(new Object[] {e, s})));
        IGGSession session = (IGGSession) created[1];
        assertEquals(IGGLoginType.EMAIL, session.getLoginType());

        // Index 3 is the assigned flag, false for the email account created above.
        Object[] bound = checkBound((l, d) -> l.checkEmailHasBind(email, d));
        assertEquals(session.getIGGId(), bound[1]);
        assertTrue((Boolean) bound[2]);
        assertFalse((Boolean) bound[3]);

        Object[] loggedIn = result(d -> login.loginWithEmail(email, "pass-1", (e, s) -> d.set(new Object[] {e, s})));
        assertEquals(session.getIGGId(), ((IGGSession) loggedIn[1]).getIGGId());
        // Only the password used at creation logs in; another gives 111004 over 401.
        Object[] wrong = result(d -> login.loginWithEmail(email, "pass-2", (e, s) -> d.set(new Object[] {e, s})));
        assertError(wrong[0], "111004", "401");
    }
}

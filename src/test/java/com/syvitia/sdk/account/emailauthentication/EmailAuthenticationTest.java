/*
 * Checks IGGAccountEmailAuthentication's code-based flows, reading each code the server recorded
 * through sentCode, and the dialogs IGGEmailPasswordDialogManager opens. The first test does the
 * account steps in order: it sends a registration code, creates the account, resets the password
 * with a reset code, modifies it, and logs in with the last password. The second test feeds an
 * empty email and an address with no account to get their error codes. The last test opens both
 * password dialogs on a Robolectric activity, checks the URL each web view loaded, then closes one
 * through a page link and the other through the manager.
 */
package com.syvitia.sdk.account.emailauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** IGGAccountEmailAuthentication's codes and passwords, and the password pages in IGGWebViewer. */
public class EmailAuthenticationTest extends SdkCase {

    /**
     * Each call builds a separate instance on the test application.
     */
    private IGGAccountEmailAuthentication auth() {
        return new IGGAccountEmailAuthentication(app);
    }

    /**
     * Asserts that the callback's error, at index 0, reports none.
     */
    private static void none(Object[] r) {
        assertTrue(((IGGException) r[0]).isNone());
    }

    @Test
    public void codesCreateTheAccountThenResetAndModifyItsPassword() {
        String email = unique("e") + "@mail.example";
        IGGAccountEmailAuthentication auth = auth();
        Object[] sent = result(d -> auth.sendVerificationCodeForCreating(email, (e, r) -> d.set(new Object[] {e, r})));
        none(sent);
        // The sender result carries a countdown of 60.
        assertEquals(60, ((IGGEmailVerficationCodeSenderResult) sent[1]).getCountdown());
        // sentCode reads the code the server stored under purpose and email.
        String code = sentCode("email_registration", email);
        // Sent again from another screen: the code still valid counts as sent and is kept.
        none(result(d -> auth().sendVerificationCodeForCreating(email, (e, r) -> d.set(new Object[] {e, r}))));
        assertEquals(code, sentCode("email_registration", email));
        // The code read before the resend still works, because the resend kept it.
        Object[] created = result(d -> auth.createAndLoginWithNewEmail(email, "pass-1", code, (e, s) -> d.set(new Object[] {e, s})));
        String iggId = ((IGGSession) created[1]).getIGGId();

        none(result(d -> auth.sendVerificationCodeForReset(email, (e, r) -> d.set(new Object[] {e, r}))));
        // The reset code is read only when the lambda runs, after sendVerificationCodeForReset has
        // stored it.
        none(result(d -> auth.resetEmailPassword(email, "pass-2", sentCode("email_password_reset", email), e -> d.set(new Object[] {e}))));
        // No email is passed here; the login with pass-3 below shows the password of the account
        // created above was changed.
        none(result(d -> auth().modifyEmailPassword("pass-2", "pass-3", e -> d.set(new Object[] {e}))));
        Object[] login = result(d -> IGGLogin.sharedInstance().loginWithEmail(email, "pass-3", (e, s) -> d.set(new Object[] {e, s})));
        assertEquals(iggId, ((IGGSession) login[1]).getIGGId());
    }

    @Test
    public void anEmptyEmailIsRefusedAndAResetCodeForNoAccountGivesTheResetCodes() {
        Object[] empty = result(d -> auth().sendVerificationCodeForCreating("", (e, r) -> d.set(new Object[] {e, r})));
        // An empty email fails with 112504 over 100002.
        assertError(empty[0], "112504", "100002");
        Object[] refused = result(d -> auth().sendVerificationCodeForReset(unique("r") + "@mail.example", (e, r) -> d.set(new Object[] {e, r})));
        // A reset code for an address with no account fails with 112604 over 404.
        assertError(refused[0], "112604", "404");
    }

    /**
     * Finds the WebView inside the viewer dialog by its layout id.
     */
    private static WebView page(IGGWebViewer viewer) {
        return (WebView) viewer.findViewById(R.id.wv_auth_content);
    }

    @Test
    public void passwordDialogsOpenTheirPagesInTheWebViewer() {
        // Stores an email session with token tok-9, which the modification page URL carries as
        // signed_key.
        IGGSession.quickCreate(IGGLoginType.EMAIL, "9", "tok-9", true, "", null, "k");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGEmailPasswordDialogManager manager = IGGEmailPasswordDialogManager.sharedInstance();
        // The second argument sets the visibility of the dialog's back control, checked below as
        // rl_back.
        manager.showPasswordModificationDialog(activity, View.GONE);
        IGGWebViewer modification = (IGGWebViewer) ShadowDialog.getLatestDialog();
        assertEquals("https://passport.example/game/change_password.php?signed_key=tok-9&gameid=" + GAME + "&lang=en",
                shadowOf(page(modification)).getLastLoadedUrl());
        assertEquals(View.GONE, modification.findViewById(R.id.rl_back).getVisibility());

        manager.showPasswordRetrieveDialog(activity, View.VISIBLE);
        IGGWebViewer retrieve = (IGGWebViewer) ShadowDialog.getLatestDialog();
        // The retrieve page URL carries no signed_key.
        assertEquals("https://passport.example/game/reset_password.php?lang=en&gameid=" + GAME, shadowOf(page(retrieve)).getLastLoadedUrl());
        // The page closes the dialog through its own link.
        shadowOf(page(retrieve)).getWebViewClient().shouldOverrideUrlLoading(page(retrieve),
                "drarizo://account.emailauthentication/close_actived_dialog/");
        // Only the latest dialog closes through the link; the modification dialog stays open until
        // closeActivedDialog.
        assertFalse(retrieve.isShowing());
        assertTrue(modification.isShowing());
        manager.closeActivedDialog();
        assertFalse(modification.isShowing());
    }
}

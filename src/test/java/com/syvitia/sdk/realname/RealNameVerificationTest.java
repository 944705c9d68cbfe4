/*
 * Checks IGGRealNameVerification for a player signed in before each test. The token is filed in
 * PublisherServer.STATE as belonging to the player, and IGGSession.quickCreate then opens a guest
 * session with them. One test reads the verification state through requestState. The other opens
 * the panel dialog, checks the page it loads and checks that its back control closes it.
 */
package com.syvitia.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.PublisherServer;

public class RealNameVerificationTest extends SdkCase {
    private final String token = unique("tok-"), player = unique("5");

    @Before
    public void signIn() {
        PublisherServer.STATE.put("ums.token." + token, player);
        IGGSession.quickCreate(IGGLoginType.GUEST, player, token, false, "", null, null);
    }

    @Test
    public void stateIsTheSignedInPlayers() {
        // State 0 stored for this game and player comes back as IGGRealNameVerificationSumbitted.
        PublisherServer.STATE.put("realname." + GAME + "." + player, 0);
        Object[] r = result(done -> new IGGRealNameVerification().requestState((e, state) -> done.set(new Object[] {e, state})));
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationSumbitted, ((IGGRealNameVerificationResult) r[1]).getState());
    }

    @Test
    public void panelShowsThePlayersVerificationPageUntilBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger closed = new AtomicInteger();
        // The close callback counts how often the panel reports closing; back should report
        // exactly once.
        new IGGRealNameVerification().showPanel(activity, closed::incrementAndGet);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        WebView page = panel.findViewById(R.id.wv_auth_content);
        // The page URL carries the session token, the player id and the game id, so the page shown
        // is this player's.
        assertEquals("https://verify.example/cn/user?signed_key=" + token + "&m_id=" + player + "&g_id=" + GAME,
                shadowOf(page).getLastLoadedUrl());

        panel.findViewById(R.id.rl_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click's closing work is posted, so the looper is idled before the dialog is checked.
        assertFalse(panel.isShowing());
        assertEquals(1, closed.get());
    }
}

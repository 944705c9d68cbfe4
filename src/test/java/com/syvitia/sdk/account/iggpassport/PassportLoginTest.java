/*
 * Tests IGGPassportLoginManager's round trip. startLogin launches IGGPassportWebViewActivity for a
 * result, and the test builds that activity from the launched intent and checks the URL and
 * game-id header it loads. The test then feeds a result URL to the web view client, which finishes
 * the page. The captured request code, result code and intent are passed back through
 * onActivityResult, and each listener call is appended to results. The tests check a returned
 * token, and that an error or an intent-less cancel reaches the listener only once when delivered
 * twice.
 */
package com.syvitia.sdk.account.iggpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginResult2;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** IGGPassportLoginManager opens the passport page and hands back what the page ends with. */
public class PassportLoginTest extends SdkCase {
    /**
     * A plain activity set up by Robolectric launches the login as the game would.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final IGGPassportLoginManager manager = new IGGPassportLoginManager();
    /**
     * Each listener call is appended, so the list size counts how often the listener ran.
     */
    private final List<Object[]> results = new ArrayList<>();

    /** Starts the login, lets the page go to url and returns what the page set as its result. */
    private Object[] pageEndsAt(String url) {
        manager.startLogin(IGGPassportLoginManager.REQUEST_CODE_LOGIN, game, (e, r) -> results.add(new Object[] {e, r}));
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(IGGPassportWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        IGGPassportWebViewActivity page = Robolectric.buildActivity(IGGPassportWebViewActivity.class, started.intent).setup().get();
        WebView web = page.findViewById(R.id.wv_auth_content);
        ShadowWebView shadow = shadowOf(web);
        // The expected URL fills the auth template with "sign_in", the default time-zone id and 0.
        assertEquals(String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", TimeZone.getDefault().getID(), 0),
                shadow.getLastLoadedUrl());
        assertEquals(GAME, shadow.getLastAdditionalHttpHeaders().get("igg-gameid"));
        // Loading the given URL through the page's client is what makes the page finish with a
        // result.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertTrue(page.isFinishing());
        // Returned in the order deliver reads them: request code, result code, result intent.
        return new Object[] {started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent()};
    }

    private void deliver(Object[] pageResult) {
        manager.onActivityResult((Integer) pageResult[0], (Integer) pageResult[1], (Intent) pageResult[2]);
    }

    @Test
    public void loginPageHandsBackTheToken() {
        // The result URL's query carries code 0, a msg and token tok-1; the token reaches the
        // listener inside the result object.
        deliver(pageEndsAt(IGGURLHelper.getIGGPassportResultURL() + "?code=0&msg=ok&token=tok-1"));
        assertEquals(1, results.size());
        assertTrue(((IGGException) results.get(0)[0]).isNone());
        assertEquals("tok-1", ((IGGPassportLoginResult2) results.get(0)[1]).getToken());
    }

    @Test
    public void aPageErrorIsHandedBackOnce() {
        Object[] failed = pageEndsAt(IGGURLHelper.getIGGPassportResultURL() + "?code=1001&msg=closed");
        deliver(failed);
        // The second delivery of the same result must not call the listener again.
        deliver(failed);
        assertEquals(1, results.size());
        // The page's code 1001 arrives under 114103, with no result object.
        assertError(results.get(0)[0], "114103", "1001");
        assertNull(results.get(0)[1]);
    }

    @Test
    public void aCancelWithoutAnIntentIsHandedBackOnce() {
        manager.startLogin(IGGPassportLoginManager.REQUEST_CODE_LOGIN, game, (e, r) -> results.add(new Object[] {e, r}));
        // A cancel with a null intent gives 114101 over 114101, and only the first call reaches
        // the listener.
        manager.onActivityResult(IGGPassportLoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_CANCELED, null);
        manager.onActivityResult(IGGPassportLoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
        assertError(results.get(0)[0], "114101", "114101");
        assertNull(results.get(0)[1]);
    }
}

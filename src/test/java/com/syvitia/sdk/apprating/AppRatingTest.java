/*
 * Checks that the app-rating service turns a distributor name into store details and that the
 * resulting store object starts the right intent. When the store app is installed, that intent is
 * a market link addressed to the store's package; without the store app, it is a plain web link.
 * Robolectric's shadow package manager installs the store package, and the shadow activity records
 * each intent that is started. An unknown distributor comes back as an error with no store.
 */
package com.syvitia.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.syvitia.sdk.account.SdkCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppRatingTest extends SdkCase {
    /**
     * Returns slot 1 of the callback array, which is null when the distributor is not known.
     */
    private IGGDistributorAppStore store(String distributor) {
        Object[] r = result(done -> new IGGAppRatingService().requestDistributorAppStore(GAME, distributor,
                (e, store) -> done.set(new Object[] {e, store})));
        return (IGGDistributorAppStore) r[1];
    }

    @Test
    public void confirmedRatingOpensTheDistributorsStoreApp() {
        IGGDistributorAppStore store = store("google_play");
        assertEquals("Google Play", store.getName());
        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = "com.android.vending";
        // Registering com.android.vending with the shadow package manager makes the store app
        // count as installed for this test only.
        shadowOf(app.getPackageManager()).installPackage(storeApp);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        store.openStoreWithConfirmation(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the game? Rate it on Google Play!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click posts its work to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market link carries the app's package name, not the game id.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void withoutTheStoreAppItsWebPageOpensAndAnUnknownDistributorIsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric resets the package manager for each test, so no store app is installed here
        // and openStore falls back to the web page.
        store("amazon").openStore(activity);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.amazon.com/appstore/" + GAME, web.getDataString());
        // With no package set, any app that can view the link may handle it.
        assertNull(web.getPackage());

        Object[] r = result(done -> new IGGAppRatingService().requestDistributorAppStore(GAME, "nowhere",
                (e, store) -> done.set(new Object[] {e, store})));
        assertError(r[0], "330101", "404");
        assertNull(r[1]);
    }
}

/*
 * Runs PermissionsController's notification-permission flow on a Robolectric activity, with a
 * custom UI that answers positive or negative and a result listener, both writing into seen. The
 * test refuses the game's dialog, then lets the system deny first with and then without a
 * rationale. It checks that the controller moves from the request dialog to the settings dialog
 * and finally opens the notification settings page. Once the permission is granted, a request
 * reports granted with no dialog at all.
 */
package com.gpc.sdk.permision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.gpc.sdk.permision.listener.OnPermissionCustomUIOperationListener;
import com.gpc.sdk.permision.listener.OnRequestPermissionResultListener;
import com.gpc.sdk.permision.listener.OnShowPermissionCustomNotificationUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** When the controller asks the system, when it sends the player to the settings page, and what it reports. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsControllerTest {
    private static final String POST = Manifest.permission.POST_NOTIFICATIONS;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionsController controller = new PermissionsController();
    private final List<String> seen = new ArrayList<>();

    /** Runs one request; the game's dialog answers positive or not, and the events land in seen. */
    private void request(boolean positive) {
        controller.requestPostNotificationsPermission(activity, new OnRequestPermissionResultListener() {
            public void onPermissionGranted() { seen.add("granted"); }
            public void onPermissionDenied() { seen.add("denied"); }
            public void onPermissionDeniedAndNoAsked() { seen.add("deniedForGood"); }
            public void onGotoPermissionSettingPage() { seen.add("settings"); }
        }, new OnShowPermissionCustomNotificationUI() {
            public void showRequestNotificationUI(OnPermissionCustomUIOperationListener l) { answer("askUI", l); }
            public void showNoAskedNotificationUI(OnPermissionCustomUIOperationListener l) { answer("settingsUI", l); }

            private void answer(String ui, OnPermissionCustomUIOperationListener l) {
                // Each entry records which dialog appeared together with the title the controller
                // supplies, which is Notifications in every case here.
                seen.add(ui + ":" + controller.getPostNotificationsPermissionText().getTitle());
                if (positive) {
                    l.onPositiveClick();
                } else {
                    l.onNegativeClick();
                }
            }
        });
    }

    /** The system's answer to the last permission request, with its rationale flag as given. */
    private void systemAnswers(boolean rationale) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(POST, asked.requestedPermissions[0]);
        // The rationale flag tells the controller whether the player may still be asked. False
        // after a denial is what makes it report deniedForGood.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST, rationale);
        controller.onRequestPermissionResult(activity, asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void asksUntilRefusedForGoodThenOffersTheSettingsPage() {
        // A negative answer in the game's dialog gives denied with no system request. A positive
        // one leads to a system request, which systemAnswers then settles.
        request(false);
        request(true);
        systemAnswers(true);
        request(true);
        systemAnswers(false);
        // After the denial without a rationale, the settings dialog replaces the request dialog.
        // Refusing it gives deniedForGood, and accepting it opens the settings page.
        request(false);
        request(true);
        assertEquals(List.of("askUI:Notifications", "denied", "askUI:Notifications", "denied", "askUI:Notifications",
                "deniedForGood", "settingsUI:Notifications", "deniedForGood", "settingsUI:Notifications", "settings"), seen);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(POST);
        seen.clear();
        request(false);
        assertEquals(List.of("granted"), seen);
    }
}

/*
 * A request runs in two halves. requestPostNotificationsPermission shows one of the game's dialogs
 * and, after the positive choice, asks the system; the activity must then forward its result to
 * onRequestPermissionResult, which completes the waiting listener. The listener between the two
 * halves is kept in a single field, so only one request is tracked and a newer one replaces it.
 * Below Android 13 no system prompt is used: the grant follows the app's notification setting, and
 * when notifications are off the settings-page dialog is shown.
 */
package com.gpc.sdk.permision;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.gpc.sdk.permision.listener.OnPermissionCustomUIOperationListener;
import com.gpc.sdk.permision.listener.OnRequestPermissionResultListener;
import com.gpc.sdk.permision.listener.OnShowPermissionCustomNotificationUI;
import com.syvitia.sdk.R;

/**
 * Asks for the notification permission (a runtime permission from Android 13) after the game's own
 * dialog. Whether the system may still ask is told apart by whether it was asked before (kept in
 * preferences) and the system's rationale flag: asked, refused and no rationale means "don't ask
 * again".
 */
public class PermissionsController {
    /**
     * The request code matched in onRequestPermissionResult; the activity must pass results for it
     * through unchanged.
     */
    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 18201;
    private static final String PREFERENCES = "gpc_permissions";
    /**
     * Preference key recording that the system prompt was started at least once.
     */
    private static final String ASKED = Manifest.permission.POST_NOTIFICATIONS + ".asked";

    /**
     * The listener waiting for the system's answer. It is set on the positive click and cleared
     * when the matching result arrives.
     */
    private OnRequestPermissionResultListener pending;
    /**
     * Replaced on each request with texts bound to that activity's application context.
     */
    private PermissionText postNotificationsText;

    /** The texts of the game's notification-permission dialogs. */
    public static class PermissionText {
        /**
         * Holds the application context, so keeping the texts does not keep the activity alive.
         * Each getter resolves its string at call time.
         */
        private final Context context;

        PermissionText(Context context) {
            this.context = context.getApplicationContext();
        }

        public String getTitle() {
            return context.getString(R.string.gpc_permission_notification_title);
        }

        public String getRequestPermissionText() {
            return context.getString(R.string.gpc_permission_notification_request);
        }

        public String getToSettingPageText() {
            return context.getString(R.string.gpc_permission_notification_to_setting);
        }

        public String getCancelBtn() {
            return context.getString(R.string.gpc_permission_cancel);
        }

        public String getGrantBtn() {
            return context.getString(R.string.gpc_permission_grant);
        }

        public String getKnownBtn() {
            return context.getString(R.string.gpc_permission_known);
        }

        public String getSettingBtn() {
            return context.getString(R.string.gpc_permission_setting);
        }
    }

    public boolean hasPostNotificationsPermission(Context context) {
        // Before Android 13 there is no runtime permission, so the app-wide notification switch is
        // used in its place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Texts for the dialogs; read after a request has run (null before the first). */
    public PermissionText getPostNotificationsPermissionText() {
        return postNotificationsText;
    }

    public void requestPostNotificationsPermission(final Activity activity, final OnRequestPermissionResultListener listener,
                                                   OnShowPermissionCustomNotificationUI ui) {
        // The texts are set before the early return, so they exist even when the permission is
        // already granted.
        postNotificationsText = new PermissionText(activity);
        // Already granted: the listener hears "granted" at once and no dialog is shown.
        if (hasPostNotificationsPermission(activity)) {
            listener.onPermissionGranted();
            return;
        }
        // Whether the prompt was ever started; false on a first run or after the app's data is
        // cleared.
        final boolean asked = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(ASKED, false);
        // The system can still prompt when it never did, or when it reports a rationale. Having
        // asked with no rationale is read as "don't ask again". For example, a first run on
        // Android 13 has asked false and so shows the request dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (!asked || activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))) {
            ui.showRequestNotificationUI(new OnPermissionCustomUIOperationListener() {
                @Override
                public void onPositiveClick() {
                    // The listener is stored before the request so that the forwarded result can
                    // find it.
                    pending = listener;
                    // Marked as asked before the prompt, so a later state with no rationale reads
                    // as a permanent refusal.
                    activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(ASKED, true).apply();
                    activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_POST_NOTIFICATIONS);
                }

                @Override
                public void onNegativeClick() {
                    // Declining the game's dialog ends the request without a system prompt. The
                    // asked flag stays as it was, so the next request shows this same dialog
                    // again.
                    listener.onPermissionDenied();
                }
            });
        } else {
            ui.showNoAskedNotificationUI(new OnPermissionCustomUIOperationListener() {
                @Override
                public void onPositiveClick() {
                    // Opens this app's notification settings page. The listener learns only that
                    // the page was opened, not what the player chose there.
                    activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                    listener.onGotoPermissionSettingPage();
                }

                @Override
                public void onNegativeClick() {
                    listener.onPermissionDeniedAndNoAsked();
                }
            });
        }
    }

    /** The activity's permission result; ends the request this controller started, if any. */
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Read into a local before the checks so the field can be cleared exactly once.
        OnRequestPermissionResultListener listener = pending;
        // A result with another request code, or with no request waiting, is ignored and leaves
        // the pending listener in place.
        if (requestCode != REQUEST_CODE_POST_NOTIFICATIONS || listener == null) {
            return;
        }
        // Cleared before calling back, so a duplicate result for the same code is ignored.
        pending = null;
        // An empty grantResults, which happens when the request is interrupted, counts as not
        // granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            listener.onPermissionDenied();
        } else {
            listener.onPermissionDeniedAndNoAsked();
        }
    }
}

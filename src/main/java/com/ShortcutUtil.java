/*
 * Asks the launcher to pin a shortcut that opens the app's own launch intent, labelled with the
 * app name and launcher icon. It returns quietly when pinning is unsupported or the package has no
 * launch intent.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.syvitia.castleclash_tw.R;

/** A home-screen shortcut that starts the game's launcher activity. */
public class ShortcutUtil {
    public static void addShortcut(Activity activity) {
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            return;
        }
        // The id is fixed, so every request names the same shortcut. ShortcutInfo rejects an
        // intent with no action, which is why ACTION_MAIN is set on the launch intent.
        ShortcutInfo info = new ShortcutInfo.Builder(activity, "game")
                .setShortLabel(activity.getString(R.string.app_name))
                .setIcon(Icon.createWithResource(activity, R.drawable.ic_launcher))
                .setIntent(launch.setAction(Intent.ACTION_MAIN))
                .build();
        manager.requestPinShortcut(info, null);
    }
}

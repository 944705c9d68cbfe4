/*
 * Starts the browser-web screen as this subclass from any Context, optionally with a details URL
 * and notice JSON as extras. An Activity caller also sends its orientation and gets a slide-up and
 * fade transition. Any other context gets FLAG_ACTIVITY_NEW_TASK, which Android requires when
 * starting an activity from outside an activity.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

/**
 * Both starters build their intents with this class, so this subclass is launched rather than
 * BrowserWebActivity.
 */
public class BrowserWebActivityForProcess extends BrowserWebActivity {

    static void startBrowserWebActivity(Context context) {
        if (null != context) {
            final Intent intent = new Intent(context, BrowserWebActivityForProcess.class);
            // The orientation extra can only be read from an Activity caller, so the two branches
            // are exclusive.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
            }
            context.startActivity(intent);
            // The transition override applies to the launch just made, so it must come after
            // startActivity.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Same launch as the method above, with url and notice_json added as intent extras.
     */
    static void startBrowserWebActivity(Context context, String url, String notice_json) {
        if (null != context) {
            final Intent intent = new Intent(context, BrowserWebActivityForProcess.class);
            intent.putExtra(EXTRA_SNS_DETAILS_URL, url);
            intent.putExtra(EXTRA_SNS_NOTICE_JSON, notice_json);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
            }
        }
    }
}

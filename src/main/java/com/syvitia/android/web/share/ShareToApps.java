package com.syvitia.android.web.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareToApps {

    public static boolean share(Context context, String url, String text) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);

        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
        if (!matches.isEmpty()) {
            final List<LabeledIntent> pairedApps = new ArrayList<LabeledIntent>();
            // Builds one explicit intent per matching activity, with that activity's label and
            // icon, so each app entry carries the same extra text.
            for (ResolveInfo info : matches) {
                Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
                intent1.setType("text/*");
                intent1.addCategory(Intent.CATEGORY_DEFAULT);

                final ActivityInfo activityInfo = info.activityInfo;
                if (!TextUtils.isEmpty(text)) {
                    // The text comes first and the URL follows on the next line. When the text is
                    // null or empty, only the URL is sent.
                    intent1.putExtra(android.content.Intent.EXTRA_TEXT, text + "\n" + url);
                } else {
                    intent1.putExtra(android.content.Intent.EXTRA_TEXT, url);
                }

                intent1.setPackage(activityInfo.packageName);
                intent1.setClassName(activityInfo.packageName, activityInfo.name);
                pairedApps.add(new LabeledIntent(intent1, activityInfo.packageName, info.loadLabel(pm), info.icon));
            }

            if (pairedApps.isEmpty()) {
                return false;
            }

            // The first labeled intent becomes the chooser's target, and the URL is the chooser
            // title. The remaining intents are passed as EXTRA_INITIAL_INTENTS, so each matched
            // activity appears once.
            Intent chooserIntent = Intent.createChooser(pairedApps.remove(0), url);
            if (chooserIntent == null) {
                return false;
            }

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pairedApps.toArray(new Parcelable[]{}));
            try {
                context.startActivity(chooserIntent);
                return true;
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        // Reached when no activity matched or when starting the chooser threw
        // ActivityNotFoundException.
        return false;
    }
}

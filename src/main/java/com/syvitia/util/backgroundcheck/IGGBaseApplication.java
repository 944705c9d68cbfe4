/*
 * Registers a lifecycle callback on the application that turns activity starts and stops into
 * increments and decrements of the SDKActivityStatistics counter. The counter therefore tells how
 * many activities are started at the same moment, and the other lifecycle events are ignored. The
 * application that was registered last is kept in a static field.
 */
package com.syvitia.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Hooks the SDK into the application's activity lifecycle, which feeds SDKActivityStatistics. */
public class IGGBaseApplication {
    private static Application registered;

    /** Registers once per application; later calls for the same application do nothing. */
    public static synchronized void onApplicationCreate(Application application) {
        // Only a repeat call with the same application as the last one is skipped. A different
        // application is registered as well, and the earlier callback stays in place.
        if (registered == application) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                SDKActivityStatistics.sharedInstance().activityStarted();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                SDKActivityStatistics.sharedInstance().activityStopped();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

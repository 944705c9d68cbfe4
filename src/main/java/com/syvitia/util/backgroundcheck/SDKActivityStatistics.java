package com.syvitia.util.backgroundcheck;

/** How many of the app's activities are started (visible) right now. */
public class SDKActivityStatistics {
    private static final SDKActivityStatistics instance = new SDKActivityStatistics();
    private int count;

    public static SDKActivityStatistics sharedInstance() {
        return instance;
    }

    public synchronized int getCount() {
        return count;
    }

    synchronized void activityStarted() {
        count++;
    }

    synchronized void activityStopped() {
        if (count > 0) {
            count--;
        }
    }
}

/*
 * Keeps one process-wide map from notification name to a list of observers. addObserver creates a
 * name's list on first use and adds an observer only if it isn't already listed.
 */
package com.syvitia.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Observers registered by notification name. */
public class IGGNotificationCenter {

    public interface Observer {
        void onNotification(IGGNotification notification);
    }

    private static final IGGNotificationCenter instance = new IGGNotificationCenter();
    /**
     * Plain HashMap and ArrayList, guarded by the synchronized methods of the shared instance.
     */
    private final Map<String, List<Observer>> observers = new HashMap<>();

    public static IGGNotificationCenter sharedInstance() {
        return instance;
    }

    /** Adds the observer for name once. */
    public synchronized void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            observers.put(name, list = new ArrayList<>());
        }
        // contains compares with equals, so an observer equal to a listed one is skipped.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }
}

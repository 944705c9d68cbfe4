package com.syvitia.sdk;

/** One notification of IGGNotificationCenter and the object it carries. */
public class IGGNotification {
    private final Object object;

    public IGGNotification(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}

/*
 * Stand-in for the publisher's statistics library (com.syvitia.libstatistics, shipped obfuscated):
 * its event reporter, which hands events to SendCodeCallback.
 */
package com.syvitia.libstatistics;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(com.syvitia.libstatistics.c.a event) {
        SendCodeCallback.getInstance().sendEvent(event);
    }
}

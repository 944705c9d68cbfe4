/*
 * Holds one TSHCompactProxy for the whole process; it is null until set. The field is volatile, so
 * IGGTSHybrid's polling thread sees a proxy set on another thread.
 */
package com.syvitia.tsh.compact;

/** Holds the game's TSHCompactProxy for the panel. */
public class TSHCompactProxyManager {
    private static final TSHCompactProxyManager instance = new TSHCompactProxyManager();
    private volatile TSHCompactProxy proxy;

    public static TSHCompactProxyManager sharedInstance() {
        return instance;
    }

    public TSHCompactProxy getTSHCompactProxy() {
        return proxy;
    }

    public void setTSHCompactProxy(TSHCompactProxy proxy) {
        this.proxy = proxy;
    }
}

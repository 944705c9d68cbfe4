package com.gpc.sdk.utils.modules;

import com.syvitia.sdk.DRARIZO;

/** Whether the SDK's modules are up: true from a successful initialize until onDestroy. */
public class ModulesManager {
    public static boolean isInited() {
        return DRARIZO.sharedInstance().isInitialized();
    }
}

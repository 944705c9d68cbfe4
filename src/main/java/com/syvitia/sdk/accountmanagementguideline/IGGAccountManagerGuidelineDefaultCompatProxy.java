package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;

import java.util.ArrayList;
import java.util.List;

/** The stored session, and every login type the SDK knows as the supported ones. */
public class IGGAccountManagerGuidelineDefaultCompatProxy {
    public IGGSession getIGGSession() {
        return IGGSession.restoreAsCurrent();
    }

    /** Login type names (IGGLoginType constants), NONE left out. */
    public List<String> getSupportedLoginTypes() {
        List<String> types = new ArrayList<String>();
        for (IGGLoginType type : IGGLoginType.values()) {
            if (type != IGGLoginType.NONE) {
                types.add(type.name());
            }
        }
        return types;
    }
}

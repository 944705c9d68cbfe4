/*
 * Plain mutable holder for one account binding: a type, whether it is bound, a display name and a
 * key, each set and read through paired accessors with no checks.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

public class IGGUserBindingProfile {
    private String type;
    /**
     * Primitive flag, so isHasBound reads false until setHasBound is called.
     */
    private boolean hasBound;
    private String displayName;
    private String key;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

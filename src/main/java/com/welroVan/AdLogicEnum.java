/*
 * Names three ad logic modes, each carrying a lowercase mode string.
 */
package com.welroVan;

public enum AdLogicEnum {
    WaterFall("waterfall"),
    Smart("smart"),
    Basic("basic");

    private String mode;

    AdLogicEnum(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}

package com.syvitia.sdk.qrcode;

import java.io.Serializable;

/**
 * How the scanner screen looks: the viewfinder's margin and border colour, a layout for the
 * operation panel (0: the default one) and the screen's enter and exit animations (0: none).
 */
public class IGGQRCodeScannerConfig implements Serializable {
    public int borderMargin;
    public int borderColor;
    public int layoutId;
    public int activityInAnimationResId;
    public int activityOutAnimationResId;
}

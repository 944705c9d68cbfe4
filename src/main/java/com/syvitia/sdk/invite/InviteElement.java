package com.syvitia.sdk.invite;

import android.graphics.Bitmap;

/**
 * One invite target: a template from the invite xml (iconRes, action, type and package or sdk
 * class) or a share app found on the device (icon).
 */
public class InviteElement {
	public String name;
	public String packageName;
	public String action;
	public String type;
	public String sdk;
	public Bitmap icon;
	public int iconRes;
	public boolean enable;
}

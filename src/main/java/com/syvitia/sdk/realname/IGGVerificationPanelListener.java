package com.syvitia.sdk.realname;

/**
 * Told each time the real-name panel is dismissed.
 */
public interface IGGVerificationPanelListener {
	void onClose();
}

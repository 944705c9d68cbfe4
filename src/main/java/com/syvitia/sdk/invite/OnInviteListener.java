/*
 * Receives the element tapped in InvitePanel, and InviteManager answers it by running doInvite.
 */
package com.syvitia.sdk.invite;

interface OnInviteListener {
	void onInvite(InviteElement element);

}

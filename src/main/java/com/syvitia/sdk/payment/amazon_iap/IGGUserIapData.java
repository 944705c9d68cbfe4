/*
 * Immutable pair of an Amazon user ID and marketplace, replaced whole by
 * IGGIapManager.setAmazonUserId when the user ID changes.
 */
package com.syvitia.sdk.payment.amazon_iap;

public class IGGUserIapData {
	private final String amazonUserId;
	private final String amazonMarketplace;

	public String getAmazonUserId() {
		return amazonUserId;
	}

	public String getAmazonMarketplace() {
		return amazonMarketplace;
	}

	public IGGUserIapData(String amazonUserId, String amazonMarketplace) {
		super();
		this.amazonUserId = amazonUserId;
		this.amazonMarketplace = amazonMarketplace;
	}

}

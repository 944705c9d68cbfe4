package com.syvitia.sdk.payment.bean;

import org.json.JSONObject;

/**
 * A shop item's prices as the payment service lists them: "price", the text shown to the player, and
 * "prices", the item's standard price text in each currency ({"USD": "$0.99", ...}).
 */
public class IGGGameItemPricing {
    private final JSONObject item;

    IGGGameItemPricing(JSONObject item) {
        this.item = item;
    }

    /** The price shown to the player; null when the item has none. */
    public PriceTag getPriceTag() {
        return item.has("price") ? new PriceTag(item.optString("price")) : null;
    }

    /** The standard price in currency (an ISO code); null when the item has none in it. */
    public PriceTag getStandardPriceTag(String currency) {
        JSONObject prices = item.optJSONObject("prices");
        return prices != null && prices.has(currency) ? new PriceTag(prices.optString(currency)) : null;
    }

    public static class PriceTag {
        private final String text;

        PriceTag(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}

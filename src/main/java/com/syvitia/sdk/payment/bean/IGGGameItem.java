package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** An item on sale in the game's shop, as the payment service lists it in card_data. */
public class IGGGameItem {
    private String productId;

    /** The item's store product id (the SKU that the store sells it under) is "product_id". */
    public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        item.productId = json.getString("product_id");
        return item;
    }

    public String getProductId() {
        return productId;
    }
}

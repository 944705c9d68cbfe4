package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** An item on sale in the game's shop, as the payment service lists it in card_data. */
public class IGGGameItem {
    private String productId;
    private int id;
    private int category;
    private IGGGameItemPricing pricing;

    /**
     * The item's store product id (the SKU that the store sells it under) is "product_id"; its game
     * item id "id", its kind "category" (16: bought with points) and its prices "price" and "prices".
     */
    public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        item.productId = json.getString("product_id");
        item.id = json.optInt("id");
        item.category = json.optInt("category");
        item.pricing = new IGGGameItemPricing(json);
        return item;
    }

    public String getProductId() {
        return productId;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public IGGGameItemPricing getPricing() {
        return pricing;
    }
}

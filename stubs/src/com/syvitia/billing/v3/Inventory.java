/*
 * Stand-in for the Inventory of the in-app billing helper (Google's sample): what the user owns.
 * Nothing is ever paid for in the stand-in store, so it owns nothing.
 */
package com.syvitia.billing.v3;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}

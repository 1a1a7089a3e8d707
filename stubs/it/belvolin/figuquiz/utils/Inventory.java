// Stand-in for the billing helper's inventory (see IabHelper): the prices asked for and the purchases owned.
package it.belvolin.figuquiz.utils;

import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails;
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, SkuDetails> skuDetails, Map<String, Purchase> purchases) {
        this.skuDetails = skuDetails;
        this.purchases = purchases;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

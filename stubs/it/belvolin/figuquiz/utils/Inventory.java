// Stand-in for the billing helper's inventory (see IabHelper): the store's prices and the purchases owned.
package it.belvolin.figuquiz.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, String> prices;
    private final List<String> owned;

    Inventory(Map<String, String> prices, List<String> owned) {
        this.prices = new HashMap<String, String>(prices);
        this.owned = new ArrayList<String>(owned);
    }

    public SkuDetails getSkuDetails(String sku) {
        return prices.containsKey(sku) ? new SkuDetails(prices.get(sku)) : null;
    }

    public Purchase getPurchase(String sku) {
        return owned.contains(sku) ? new Purchase(sku) : null;
    }
}

// Stand-in for the billing helper's product details (see IabHelper): a SKU's price as the store shows it.
package it.belvolin.figuquiz.utils;

public class SkuDetails {
    private final String price;

    /**
     * The real class parses the price from the store's JSON.
     */
    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}

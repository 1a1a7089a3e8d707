// Stand-in for the billing helper's purchase (see IabHelper): the SKU that was paid for.
package it.belvolin.figuquiz.utils;

public class Purchase {
    private final String sku;

    /**
     * The real class parses the SKU from the store's purchase JSON.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

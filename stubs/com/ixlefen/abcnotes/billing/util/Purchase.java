// Billing stand-in (the store's billing library is not served by any registry): one bought SKU.
package com.ixlefen.abcnotes.billing.util;

/**
 * A purchase, known only by its SKU.
 */
public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

// Billing stand-in (the store's billing library is not served by any registry): the purchases owned.
package com.ixlefen.abcnotes.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases by SKU, as the stand-in IabHelper reports them.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}

package com.ixlefen.abcnotes.billing.util;

/**
 * Test-only switch for the billing stand-in: makes its inventory hold the unlock purchase, so the
 * app reaches full access through its own billing path. Clear it after each test (it is static).
 */
public final class PaidStore {
    public static final String SKU_UNLOCK = "com.ixlefen.abcnotes.unlock";

    private PaidStore() {
    }

    public static void setPaid(boolean paid) {
        if (paid) {
            IabHelper.ownedSkus.add(SKU_UNLOCK);
        } else {
            IabHelper.ownedSkus.clear();
        }
    }
}

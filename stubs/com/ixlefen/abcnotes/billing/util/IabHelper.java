// Billing stand-in (the store's billing library is not served by any registry): always answers unpaid.
package com.ixlefen.abcnotes.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store helper. Setup succeeds, the inventory holds only ownedSkus (empty unless
 * test code in this package fills it) and every purchase flow fails. Callbacks arrive later on the
 * main thread, as a store's do, and not at all after dispose.
 */
public class IabHelper {

    /** SKUs the inventory reports as bought. Only test code adds to it. */
    static final Set<String> ownedSkus = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful (stand-in)"));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        deliver(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : ownedSkus) {
                    inventory.addPurchase(new Purchase(sku));
                }
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful (stand-in)"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable (stand-in)"), null);
            }
        });
    }

    /**
     * The stand-in starts no activity, so no result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        disposed = true;
    }

    private void deliver(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }
}

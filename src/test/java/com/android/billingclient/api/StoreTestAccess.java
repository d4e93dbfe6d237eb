package com.android.billingclient.api;

/**
 * Test-only access to the Play Billing stand-in: marks a product paid, or empties the store.
 */
public final class StoreTestAccess {
    private StoreTestAccess() {
    }

    public static void markPaid(String sku) {
        BillingStore.markPaid(sku);
    }

    public static void reset() {
        BillingStore.reset();
    }
}

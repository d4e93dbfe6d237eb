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

    /** A purchase of sku that completes outside any purchase flow (one left pending): the store tells the listener. */
    public static void completeLater(PurchasesUpdatedListener listener, String sku, String packageName) {
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                java.util.List.of(BillingStore.complete(sku, packageName)));
    }

    public static void reset() {
        BillingStore.reset();
    }
}

// Stand-in for Google Play Billing (com.android.billingclient:billing, v4 API), not served by a registry here.
package com.android.billingclient.api;

import java.util.ArrayList;

/** A past purchase, kept by the store even after it was consumed. */
public final class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public ArrayList<String> getSkus() {
        return purchase.getSkus();
    }
}

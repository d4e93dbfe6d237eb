// Stand-in for Google Play Billing (com.android.billingclient:billing, v4 API), not served by a registry here.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

/**
 * The store behind the stand-in client: it knows the products it is told of (addProduct) and takes
 * no payment, so a purchase flow ends unpaid. Only test code (same package, under src/test) can mark
 * a product paid; a paid product's flow then completes with a new, owned purchase.
 */
public final class BillingStore {
    static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    static final Set<String> paid = new HashSet<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static final List<Purchase> history = new ArrayList<>();
    private static int orders;

    private BillingStore() {
    }

    public static synchronized void addProduct(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode, String description) {
        products.put(sku, new SkuDetails(sku, type, price, priceAmountMicros, priceCurrencyCode, description));
    }

    static synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    static synchronized void reset() {
        products.clear();
        paid.clear();
        owned.clear();
        history.clear();
    }

    /** A completed purchase of sku, now owned and in the history. */
    static synchronized Purchase complete(String sku, String packageName) {
        orders++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-" + orders)
                    .put("packageName", packageName)
                    .put("skus", new JSONArray().put(sku))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", "token-" + sku + "-" + orders)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.put(purchase.getPurchaseToken(), purchase);
            history.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized Purchase acknowledge(String purchaseToken) {
        Purchase purchase = owned.get(purchaseToken);
        if (purchase != null) {
            try {
                purchase = new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.put(purchaseToken, purchase);
        }
        return purchase;
    }

    static synchronized boolean ownsSku(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized String typeOf(Purchase purchase) {
        SkuDetails details = products.get(purchase.getSkus().get(0));
        return details == null ? BillingClient.SkuType.INAPP : details.getType();
    }
}

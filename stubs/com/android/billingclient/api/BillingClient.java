// Stand-in for Google Play Billing (com.android.billingclient:billing, v4 API), not served by a registry here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Client over {@link BillingStore}. Listeners are called at once on the calling thread. A purchase
 * flow of a product that is not marked paid reports ERROR with no purchase.
 */
public final class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, unlike Play Billing, where it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Reports OK at once on the calling thread and never calls onBillingServiceDisconnected,
     * unlike Play Billing, which binds to the Play service and answers asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingStore.class) {
            for (String sku : params.skusList) {
                SkuDetails details = BillingStore.products.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * Calls the purchases listener before returning and shows no purchase screen, unlike Play
     * Billing, where the user goes through the Play flow and the result arrives later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult outcome;
        List<Purchase> purchases = null;
        synchronized (BillingStore.class) {
            if (!BillingStore.products.containsKey(sku)) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product " + sku);
            }
            if (BillingStore.ownsSku(sku)) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
            } else if (!BillingStore.paid.contains(sku)) {
                outcome = result(BillingResponseCode.ERROR, "not paid");
            } else {
                outcome = result(BillingResponseCode.OK, "");
                purchases = new ArrayList<>();
                purchases.add(BillingStore.complete(sku, context.getPackageName()));
            }
        }
        listener.onPurchasesUpdated(outcome, purchases);
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingStore.class) {
            for (Purchase purchase : BillingStore.owned.values()) {
                if (BillingStore.typeOf(purchase).equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        synchronized (BillingStore.class) {
            for (Purchase purchase : BillingStore.history) {
                if (BillingStore.typeOf(purchase).equals(skuType)) {
                    found.add(new PurchaseHistoryRecord(purchase));
                }
            }
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed;
        synchronized (BillingStore.class) {
            consumed = BillingStore.owned.remove(params.purchaseToken) != null;
        }
        responseListener.onConsumeResponse(consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean acknowledged = BillingStore.acknowledge(params.purchaseToken) != null;
        responseListener.onAcknowledgePurchaseResponse(acknowledged ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
    }
}

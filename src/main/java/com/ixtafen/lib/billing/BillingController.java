/*
 * Wraps a Play Billing BillingClient behind the package's billing front. Products are registered
 * with addProduct, and initBilling must run first, because every query and purchase goes through
 * client. Each store detail lookup caches SkuDetails by code, so later purchases carry their price
 * and description. purchase stores the caller's callback and launches the store flow; the store
 * answers through onPurchasesUpdated. That method converts the bought items, sends each to
 * PurchaseVerifier, consumes or acknowledges them as config says, and then calls back once.
 * Successful consumes and acknowledges are recorded in OrderDatabase.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingConfig;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ralvodex.sdk.purchase.cache.OrderDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play Billing path behind Billing: the products the app sells, the auto consume and
 * acknowledge settings, and the BillingClient. Consumables map to the store's "inapp" type, as do
 * non-consumables; subscriptions to "subs". A paid purchase is handed to order verification.
 */
class BillingController implements PurchasesUpdatedListener {
    /**
     * Its flags are read again on every purchase update, so changes made through getConfig after
     * init still apply to later purchases.
     */
    private final BillingConfig config = new BillingConfig();
    /**
     * Insertion order decides the order of codes sent in queryProducts. Adding the same code again
     * replaces the earlier config.
     */
    private final Map<String, ProductConfig> products = new LinkedHashMap<>();
    /** Purchases seen by token, so consume and acknowledge know their product and order. */
    private final Map<String, Purchase> purchases = new HashMap<>();
    /**
     * Null until initBilling runs. Every store call below dereferences it.
     */
    private BillingClient client;
    /**
     * Holds the callback of only one purchase flow at a time, so a second purchase launched before
     * the first answers replaces it.
     */
    private EasyCallBack<List<PurchaseInfo>> purchaseCallBack;
    /** The store's details of each product it has described, by product code. */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addProduct(ProductConfig productConfig) {
        products.put(productConfig.getCode(), productConfig);
    }

    BillingConfig getConfig() {
        return config;
    }

    void initBilling(Activity activity, EasyCallBack<Boolean> callBack) {
        // Runs before the client is built, so the verifier is set up before any purchase can reach
        // onPurchasesUpdated.
        PurchaseVerifier.preInit(activity);
        // The application context keeps the client from holding the activity. The library requires
        // enablePendingPurchases before build.
        client = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (callBack != null) {
                    // The payload is true only for the OK response code; any other code gives
                    // false with the same result fields.
                    callBack.callback(result(billingResult), billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged. Nothing here restarts the connection.
                BillingEasyLog.e("billing service disconnected");
            }
        });
    }

    private static BillingEasyResult result(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        // For example, USER_CANCELED gives isSuccess false, isCancel true and isError false.
        // ITEM_ALREADY_OWNED gives isError true and isErrorOwned true.
        BillingEasyResult result = BillingEasyResult.build(code == BillingClient.BillingResponseCode.OK, code, billingResult.getDebugMessage(), billingResult);
        result.isCancel = code == BillingClient.BillingResponseCode.USER_CANCELED;
        result.isError = !result.isSuccess && !result.isCancel;
        result.isErrorOwned = code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        return result;
    }

    private static String skuType(@ProductType String type) {
        // Any value other than SUBS, including null and both inapp constants, maps to INAPP.
        return ProductType.SUBS.equals(type) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
    }

    private void querySkuDetails(@ProductType String type, List<String> codes, SkuDetailsCallBack callBack) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(codes).setType(skuType(type)).build();
        client.querySkuDetailsAsync(params, (billingResult, list) -> {
            // A null list counts as empty. Details are cached before the callback runs, so the
            // callback already sees them.
            for (SkuDetails details : list == null ? Collections.<SkuDetails>emptyList() : list) {
                skuDetails.put(details.getSku(), details);
            }
            callBack.onResult(billingResult, list);
        });
    }

    private interface SkuDetailsCallBack {
        void onResult(BillingResult billingResult, List<SkuDetails> list);
    }

    void queryProducts(@ProductType String type, EasyCallBack<List<ProductInfo>> callBack) {
        List<String> codes = new ArrayList<>();
        for (ProductConfig productConfig : products.values()) {
            // Consumable and non-consumable products are asked for in separate queries, even
            // though both use the INAPP store type.
            if (productConfig.getType().equals(type)) {
                codes.add(productConfig.getCode());
            }
        }
        querySkuDetails(type, codes, (billingResult, list) -> {
            List<ProductInfo> infos = new ArrayList<>();
            for (SkuDetails details : list == null ? Collections.<SkuDetails>emptyList() : list) {
                // Only codes the store returned appear, so a code the store does not know is left
                // out of infos.
                infos.add(new ProductInfo(details.getSku(), details.getPrice(), details.getDescription()));
            }
            callBack.callback(result(billingResult), infos);
        });
    }

    void purchase(Activity activity, String productCode, EasyCallBack<List<PurchaseInfo>> callBack) {
        ProductConfig productConfig = products.get(productCode);
        // A code never passed to addProduct fails at once with DEVELOPER_ERROR and an empty list,
        // before any store call.
        if (productConfig == null) {
            BillingEasyLog.e("purchase: product not added: " + productCode);
            callBack.callback(BillingEasyResult.build(false, BillingClient.BillingResponseCode.DEVELOPER_ERROR, "product not added", null), new ArrayList<>());
            return;
        }
        querySkuDetails(productConfig.getType(), Collections.singletonList(productCode), (billingResult, list) -> {
            BillingResult launched = billingResult;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                // The callback is stored before launching because the outcome arrives later
                // through onPurchasesUpdated. It is cleared again below if the launch fails, so a
                // failed launch does not leave it set.
                purchaseCallBack = callBack;
                launched = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                if (launched.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    return;
                }
                purchaseCallBack = null;
            }
            BillingEasyResult failed = result(launched);
            // The query can be OK yet return no details. In that case launched is still the OK
            // query result, so it is turned into an ITEM_UNAVAILABLE failure.
            if (failed.isSuccess) {
                failed = BillingEasyResult.build(false, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "product unknown to the store", null);
            }
            callBack.callback(failed, new ArrayList<>());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // The callback is taken and cleared first, so it fires at most once. Later updates, such
        // as a pending purchase that completes, are still processed but reach no caller.
        EasyCallBack<List<PurchaseInfo>> callBack = purchaseCallBack;
        purchaseCallBack = null;
        List<PurchaseInfo> infos = new ArrayList<>();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // Pending purchases are skipped here: they are not returned, verified, consumed or
                // acknowledged.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                PurchaseInfo info = toPurchaseInfo(purchase);
                infos.add(info);
                // the purchase's own product; one the store has not described here (a pending purchase
                // completing in a later run) goes to verification without its price
                String sku = purchase.getSkus().get(0);
                SkuDetails details = skuDetails.get(sku);
                PurchaseVerifier.verifyPurchase(purchase.getOrderId(), skuType(productConfig(sku).getType()), purchase.getPurchaseToken(), purchase.getPurchaseTime(),
                        purchase.getPackageName(), sku, details == null ? null : details.getPriceCurrencyCode(), details == null ? 0 : details.getPriceAmountMicros());
                // The first product's config decides between consume and acknowledge. A code that
                // was never added counts as consumable.
                String type = info.getProductList().get(0).getType();
                if (ProductType.INAPP_CONSUMABLE.equals(type)) {
                    if (config.isAutoConsume) {
                        // Both automatic calls pass a null callback, so their results are only
                        // recorded in OrderDatabase.
                        consumeOrAcknowledge(purchase.getPurchaseToken(), null);
                    }
                } else if (config.isAutoAcknowledge && !purchase.isAcknowledged()) {
                    acknowledge(purchase.getPurchaseToken(), null);
                }
            }
        }
        if (callBack != null) {
            // Runs even on cancel or error, with an empty list in those cases.
            callBack.callback(result(billingResult), infos);
        }
    }

    /**
     * The purchase's products as the app added them; a product the app did not add gets the type
     * the store gives it (subs) or consumable.
     */
    private PurchaseInfo toPurchaseInfo(Purchase purchase) {
        // Cached by token so that consumeOrAcknowledge and acknowledge can find the product and
        // order id later.
        purchases.put(purchase.getPurchaseToken(), purchase);
        PurchaseInfo info = new PurchaseInfo(purchase.getPurchaseToken());
        for (String sku : purchase.getSkus()) {
            SkuDetails details = skuDetails.get(sku);
            // Without cached details the product gets no ProductInfo, and getProductInfo then
            // returns null for it.
            ProductInfo productInfo = details != null
                    ? new ProductInfo(sku, details.getPrice(), details.getDescription()) : null;
            info.addProduct(productConfig(sku), productInfo);
        }
        return info;
    }

    private ProductConfig productConfig(String sku) {
        ProductConfig productConfig = products.get(sku);
        // A code that was never added gets a new consumable config on each call. That config is
        // not stored in products.
        if (productConfig == null) {
            productConfig = new ProductConfig();
            productConfig.setCode(sku);
            productConfig.setType(ProductType.INAPP_CONSUMABLE);
        }
        return productConfig;
    }

    /** The store's product details are asked first, so that each purchase carries its product's. */
    void queryPurchases(@ProductType String type, EasyCallBack<List<PurchaseInfo>> callBack) {
        // The products result is not used; this call only fills skuDetails before the owned
        // purchases are read.
        queryProducts(type, (productsResult, products) -> client.queryPurchasesAsync(skuType(type), (billingResult, list) -> {
            List<PurchaseInfo> infos = new ArrayList<>();
            for (Purchase purchase : list == null ? Collections.<Purchase>emptyList() : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && productConfig(purchase.getSkus().get(0)).getType().equals(type)) {
                    infos.add(toPurchaseInfo(purchase));
                }
            }
            callBack.callback(result(billingResult), infos);
        }));
    }

    void queryHistory(@ProductType String type, EasyCallBack<List<PurchaseHistoryInfo>> callBack) {
        // History records carry no purchase state, so only the type of the first product filters
        // them.
        client.queryPurchaseHistoryAsync(skuType(type), (billingResult, list) -> {
            List<PurchaseHistoryInfo> infos = new ArrayList<>();
            for (PurchaseHistoryRecord record : list == null ? Collections.<PurchaseHistoryRecord>emptyList() : list) {
                if (productConfig(record.getSkus().get(0)).getType().equals(type)) {
                    PurchaseHistoryInfo info = new PurchaseHistoryInfo();
                    for (String sku : record.getSkus()) {
                        info.getProductList().add(productConfig(sku));
                    }
                    infos.add(info);
                }
            }
            callBack.callback(result(billingResult), infos);
        });
    }

    /**
     * Consumes a consumable's purchase; a purchase of another type cannot be consumed, so it is
     * acknowledged instead.
     */
    void consumeOrAcknowledge(String purchaseToken, EasyCallBack<String> callBack) {
        Purchase purchase = purchases.get(purchaseToken);
        // Only a purchase cached by toPurchaseInfo can be routed to acknowledge. An unknown token
        // is always sent to consume.
        if (purchase != null && !ProductType.INAPP_CONSUMABLE.equals(productConfig(purchase.getSkus().get(0)).getType())) {
            acknowledge(purchaseToken, callBack);
            return;
        }
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (billingResult, token) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The consume status is recorded by token, while acknowledge records by order id.
                OrderDatabase.getInstance(null).updateConsumeStatus(token, 1);
            }
            if (callBack != null) {
                callBack.callback(result(billingResult), token);
            }
        });
    }

    void acknowledge(String purchaseToken, EasyCallBack<String> callBack) {
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), billingResult -> {
            // Looked up when the store answers. For a token that was never cached, the database is
            // not updated but the callback still runs.
            Purchase purchase = purchases.get(purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase != null) {
                OrderDatabase.getInstance(null).updateAcknowledgeStatus(purchase.getOrderId(), 1);
            }
            if (callBack != null) {
                callBack.callback(result(billingResult), purchaseToken);
            }
        });
    }
}

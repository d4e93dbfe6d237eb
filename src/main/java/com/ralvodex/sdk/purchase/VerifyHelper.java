package com.ralvodex.sdk.purchase;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.cache.OrderDatabase;
import com.ralvodex.sdk.purchase.log.PurchaseLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order verification: each paid order is recorded in the order cache (OrderDatabase) with its
 * Google-side data. Verifying an order needs the verification server, which this build has no
 * address for, so the order keeps verify status 0 (paid, not verified) and
 * OrderDatabase.queryEarliestFailedOrder hands it back for a later try.
 */
public class VerifyHelper {
    private static final String TAG = "VerifyHelper";
    private static final VerifyHelper instance = new VerifyHelper();
    private OrderDatabase orderDatabase;

    public interface VerifyCallback {
        void onVerifyResult(boolean verified, GooglePurchase purchase);
    }

    public static VerifyHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        orderDatabase = OrderDatabase.getInstance(context);
    }

    /**
     * @param sku the product type ("inapp" or "subs"), stored as the order's __skutype
     */
    public void verifyPurchase(String orderId, String sku, String purchaseToken, long purchaseTime, String packageName,
                               String productId, String purchaseCurrency, long purchasePrice, VerifyCallback callback) {
        GooglePurchase googlePurchase = new GooglePurchase();
        googlePurchase.orderId = orderId;
        googlePurchase.packageName = packageName;
        googlePurchase.purchaseTime = purchaseTime;
        googlePurchase.purchaseToken = purchaseToken;
        googlePurchase.productId = productId;
        googlePurchase.skuType = sku;
        googlePurchase.priceCurrencyCode = purchaseCurrency;
        googlePurchase.priceAmountMicros = purchasePrice;
        googlePurchase.localTime = System.currentTimeMillis();
        try {
            if (!orderDatabase.hasOrder(orderId)) {
                JSONObject json = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                        .put("skus", new JSONArray().put(productId)).put("purchaseTime", purchaseTime)
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("purchaseToken", purchaseToken);
                orderDatabase.insertPaidOrder(orderId, System.currentTimeMillis(), new Purchase(json.toString(), ""));
            }
        } catch (JSONException e) {
            PurchaseLogger.error(TAG, "verifyPurchase: " + e.getMessage());
        }
        orderDatabase.updateSdkOrder(orderId, sku, googlePurchase);
        PurchaseLogger.debug(TAG, "no verification server: order " + orderId + " stays unverified");
        if (callback != null) {
            callback.onVerifyResult(false, googlePurchase);
        }
    }
}

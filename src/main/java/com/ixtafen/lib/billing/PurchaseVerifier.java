/*
 * Thin wrapper around the VerifyHelper singleton. preInit logs and initializes it with a context,
 * and verifyPurchase passes a purchase's order, product, token, time, package, currency and price
 * straight through.
 */
package com.ixtafen.lib.billing;

import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;
import com.ralvodex.sdk.purchase.VerifyHelper;

class PurchaseVerifier {
    public static void preInit(Context context) {
        IxtafenLog.logSdkInfo("YFVerify preInit");
        VerifyHelper.getInstance().init(context);
    }

    public static void verifyPurchase(String orderId, String sku, String purchaseToken, long purchaseTime, String packageName, String productId, String purchaseCurrency, long purchasePrice) {
        // The trailing argument is passed as null.
        VerifyHelper.getInstance().verifyPurchase(orderId, sku, purchaseToken, purchaseTime, packageName, productId, purchaseCurrency, purchasePrice, null);
    }
}

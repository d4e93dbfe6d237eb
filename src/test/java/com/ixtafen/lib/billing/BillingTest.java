/*
 * Runs the Billing facade against a scripted store. Every test resets the store, registers three
 * products with prices in micros, and starts billing with auto acknowledge and consume on. Each
 * test then buys, queries and consumes as the app does. Purchase, query and acknowledge results
 * reach lambdas that fill local lists. The tests rely on those lambdas having run by the time each
 * call returns. Orders are also checked in the OrderDatabase cache, where the newest row is last.
 */
package com.ixtafen.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.StoreTestAccess;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ralvodex.sdk.purchase.cache.OrderDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Billing as MainActivity.initSdk sets it up and as UnityBridge and MainActivity.onAppReady call it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * A new activity per test instance, used for starting billing and for every purchase flow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every purchase and acknowledge result, in call order; tests index it, so results.get(1) is
     * the second call's result.
     */
    private final List<BillingEasyResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears paid marks and owned purchases left by earlier tests before the products are
        // registered again.
        StoreTestAccess.reset();
        BillingStore.addProduct("noads", BillingClient.SkuType.INAPP, "$0.99", 990000L, "USD", "No ads");
        BillingStore.addProduct("inapp_1", BillingClient.SkuType.INAPP, "$1.99", 1990000L, "USD", "Coins");
        BillingStore.addProduct("vip", BillingClient.SkuType.INAPP, "$4.99", 4990000L, "USD", "VIP");
        Billing.startBilling(activity);
        Billing.setAutoAcknowledge(true);
        Billing.setAutoConsume(true);
        // inapp_2 is registered with Billing but not with the store, so queries of this type
        // return only noads and inapp_1; vip is the only non-consumable.
        Billing.addProducts("inapp-consumable", "noads", "inapp_1", "inapp_2");
        Billing.addProducts("inapp-non-consumable", "vip");
    }

    /** UnityBridge.buyInAppProduct: the codes Unity is told were bought. */
    private List<String> buy(String code) {
        List<String> codes = new ArrayList<>();
        Billing.purchase(activity, code, (result, list) -> {
            results.add(result);
            for (PurchaseInfo info : list) {
                codes.add(info.getProductList().get(0).getCode());
            }
        });
        return codes;
    }

    /**
     * Like buy, collects whatever the query callback delivered before returning.
     */
    static List<PurchaseInfo> owned(String type) {
        List<PurchaseInfo> owned = new ArrayList<>();
        Billing.queryPurchases(type, (result, list) -> owned.addAll(list));
        return owned;
    }

    @Test
    public void productQueryListsCodeAndPriceOfTheProductsTheStoreKnows() {
        List<String> seen = new ArrayList<>();
        Billing.queryProducts("inapp-consumable", (result, list) -> {
            for (ProductInfo info : list) {
                seen.add(info.getCode() + "=" + info.getPrice());
            }
        });
        // Sorted because the assertion should not depend on the order the store lists products.
        Collections.sort(seen);
        assertEquals(List.of("inapp_1=$1.99", "noads=$0.99"), seen);
    }

    @Test
    public void unpaidPurchaseFailsAndLeavesNothingOwned() {
        // noads was never marked paid, so the flow fails with isError set and nothing is bought.
        assertTrue(buy("noads").isEmpty());
        assertFalse(results.get(0).isSuccess);
        assertTrue(results.get(0).isError);
        assertTrue(owned("inapp-consumable").isEmpty());
        // a product the app never added fails as well
        assertTrue(buy("unknown").isEmpty());
        assertFalse(results.get(1).isSuccess);
    }

    @Test
    public void paidConsumableIsReportedRecordedConsumedAndInTheHistory() {
        StoreTestAccess.markPaid("noads");
        assertEquals(List.of("noads"), buy("noads"));
        assertTrue(results.get(0).isSuccess);
        // Auto consume is on, so the paid consumable is no longer owned.
        assertTrue(owned("inapp-consumable").isEmpty());

        // MainActivity.onAppReady: "noads" in the history
        List<String> history = new ArrayList<>();
        Billing.queryHistory("inapp-consumable", (result, list) -> {
            for (PurchaseHistoryInfo info : list) {
                history.add(info.getProductList().get(0).getCode());
            }
        });
        assertEquals(List.of("noads"), history);

        // the order went to verification and its cache: stored, consumed, not verified (no server)
        List<String> orders = OrderDatabase.getInstance(null).listAllOrders();
        // The last row is the order just made; the row text itself is used as the assertion
        // message.
        String row = orders.get(orders.size() - 1);
        assertTrue(row, row.contains("sku:noads 当前单位：990000") && row.contains("类型:inapp")
                && row.contains("消耗状态：1") && row.contains("验证状态：0"));
    }

    @Test
    public void ownedConsumableIsFoundThenConsumedByItsToken() {
        // Turned off so the bought inapp_1 stays owned.
        Billing.setAutoConsume(false);
        StoreTestAccess.markPaid("inapp_1");
        buy("inapp_1");
        // owned: buying it again is refused as already owned
        assertTrue(buy("inapp_1").isEmpty());
        // results.get(1) belongs to the second buy of inapp_1, which the store rejects as already
        // owned.
        assertTrue(results.get(1).isErrorOwned);

        // MainActivity.onAppReady: each owned purchase is reset, then consumed by its token
        List<PurchaseInfo> owned = owned("inapp-consumable");
        assertEquals("inapp_1", owned.get(0).getProductList().get(0).getCode());
        assertEquals("Coins", owned.get(0).getProductInfo("inapp_1").getDesc());
        // Consumed by the token that the owned query returned; the next query then finds nothing
        // owned.
        Billing.consumeProduct(owned.get(0).getPurchaseToken());
        assertTrue(owned("inapp-consumable").isEmpty());
    }

    @Test
    public void purchaseCompletingOutsideAFlowIsRecordedUnderItsOwnProduct() throws Exception {
        // in a run where no flow was started
        StoreTestAccess.completeLater(new BillingController(), "vip", activity.getPackageName());
        // after a finished flow of another product
        StoreTestAccess.markPaid("noads");
        buy("noads");
        // Reads Billing's private static controller through reflection, so the second completion
        // goes to the controller that ran the noads flow.
        Field shared = Billing.class.getDeclaredField("controller");
        shared.setAccessible(true);
        StoreTestAccess.completeLater((BillingController) shared.get(null), "inapp_1", activity.getPackageName());

        List<String> orders = OrderDatabase.getInstance(null).listAllOrders();
        // Three rows are added in order: vip, noads, inapp_1. vip is third from last, and inapp_1,
        // not noads, is last.
        assertTrue(orders.get(orders.size() - 3).contains("sku:vip "));
        assertTrue(orders.get(orders.size() - 1).contains("sku:inapp_1 "));
    }

    @Test
    public void acknowledgeKeepsAPurchaseAndNonConsumablesAreNotConsumed() {
        // Both automatic steps are off, so the purchases stay owned and unacknowledged until the
        // calls below.
        Billing.setAutoConsume(false);
        Billing.setAutoAcknowledge(false);
        StoreTestAccess.markPaid("inapp_1");
        StoreTestAccess.markPaid("vip");
        buy("inapp_1");
        buy("vip");
        String token = owned("inapp-consumable").get(0).getPurchaseToken();
        Billing.acknowledgeOrder(token, (result, t) -> results.add(result));
        // Index 2 because the two buys filled indexes 0 and 1.
        assertTrue(results.get(2).isSuccess);
        assertEquals(1, owned("inapp-consumable").size());

        // consumeProduct on a non-consumable acknowledges it; it stays owned
        String vip = owned("inapp-non-consumable").get(0).getPurchaseToken();
        Billing.consumeProduct(vip);
        // The same token before and after shows the non-consumable was not consumed.
        assertEquals(vip, owned("inapp-non-consumable").get(0).getPurchaseToken());
    }
}

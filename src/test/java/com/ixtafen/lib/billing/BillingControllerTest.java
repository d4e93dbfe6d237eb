package com.ixtafen.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.StoreTestAccess;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ralvodex.sdk.purchase.cache.OrderDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BillingController controller = new BillingController();
    private final List<BillingEasyResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        StoreTestAccess.reset();
        BillingStore.addProduct("noads", BillingClient.SkuType.INAPP, "$0.99", 990000L, "USD", "No ads");
        BillingStore.addProduct("inapp_1", BillingClient.SkuType.INAPP, "$1.99", 1990000L, "USD", "Coins");
        BillingStore.addProduct("vip", BillingClient.SkuType.INAPP, "$4.99", 4990000L, "USD", "VIP");
        // as MainActivity.initSdk: start first, then settings and products
        controller.initBilling(activity, (result, ok) -> results.add(result));
        controller.getConfig().isAutoAcknowledge = true;
        controller.getConfig().isAutoConsume = true;
        for (String code : new String[]{"noads", "inapp_1", "inapp_2"}) {
            controller.addProduct(config(code, "inapp-consumable"));
        }
        controller.addProduct(config("vip", "inapp-non-consumable"));
    }

    private static ProductConfig config(String code, String type) {
        ProductConfig config = new ProductConfig();
        config.setCode(code);
        config.setType(type);
        return config;
    }

    private List<PurchaseInfo> purchase(String code) {
        List<PurchaseInfo> out = new ArrayList<>();
        controller.purchase(activity, code, (result, list) -> {
            results.add(result);
            out.addAll(list);
        });
        return out;
    }

    private List<String> owned(String type) {
        List<String> codes = new ArrayList<>();
        controller.queryPurchases(type, (result, list) -> {
            for (PurchaseInfo info : list) {
                codes.add(info.getProductList().get(0).getCode());
            }
        });
        return codes;
    }

    @Test
    public void productQueryListsCodeAndPriceOfTheProductsTheStoreKnows() {
        assertTrue(results.get(0).isSuccess);
        List<String> seen = new ArrayList<>();
        controller.queryProducts("inapp-consumable", (result, list) -> {
            for (ProductInfo info : list) {
                seen.add(info.getCode() + "=" + info.getPrice());
            }
        });
        assertEquals(List.of("noads=$0.99", "inapp_1=$1.99"), seen);
    }

    @Test
    public void unpaidPurchaseFailsAndLeavesNothingOwned() {
        assertTrue(purchase("noads").isEmpty());
        assertFalse(results.get(1).isSuccess);
        assertTrue(results.get(1).isError);
        assertTrue(owned("inapp-consumable").isEmpty());
        // a product the app never added fails as well, without reaching the store
        assertTrue(purchase("unknown").isEmpty());
        assertFalse(results.get(2).isSuccess);
    }

    @Test
    public void paidConsumableIsReportedRecordedConsumedAndInTheHistory() {
        StoreTestAccess.markPaid("noads");
        List<PurchaseInfo> bought = purchase("noads");
        assertTrue(results.get(1).isSuccess);
        assertEquals("noads", bought.get(0).getProductList().get(0).getCode());
        assertEquals("$0.99", bought.get(0).getProductInfo("noads").getPrice());
        assertTrue(owned("inapp-consumable").isEmpty());

        List<String> history = new ArrayList<>();
        controller.queryHistory("inapp-consumable", (result, list) -> {
            for (PurchaseHistoryInfo info : list) {
                history.add(info.getProductList().get(0).getCode());
            }
        });
        assertEquals(List.of("noads"), history);

        List<String> orders = OrderDatabase.getInstance(null).listAllOrders();
        String row = orders.get(orders.size() - 1);
        assertTrue(row, row.contains("sku:noads 当前单位：990000") && row.contains("类型:inapp")
                && row.contains("消耗状态：1") && row.contains("验证状态：0"));
    }

    @Test
    public void ownedConsumableIsFoundThenConsumed() {
        controller.getConfig().isAutoConsume = false;
        StoreTestAccess.markPaid("inapp_1");
        String token = purchase("inapp_1").get(0).getPurchaseToken();
        assertEquals(List.of("inapp_1"), owned("inapp-consumable"));
        // owned: buying it again is refused as already owned
        assertTrue(purchase("inapp_1").isEmpty());
        assertTrue(results.get(2).isErrorOwned);

        controller.consumeOrAcknowledge(token, (result, t) -> results.add(result));
        assertTrue(results.get(3).isSuccess);
        assertTrue(owned("inapp-consumable").isEmpty());
    }

    @Test
    public void nonConsumableIsAcknowledgedAndKept() {
        StoreTestAccess.markPaid("vip");
        String token = purchase("vip").get(0).getPurchaseToken();
        assertEquals(List.of("vip"), owned("inapp-non-consumable"));
        assertTrue(owned("inapp-consumable").isEmpty());
        // consumeOrAcknowledge on it acknowledges; it stays owned
        controller.consumeOrAcknowledge(token, (result, t) -> results.add(result));
        assertTrue(results.get(2).isSuccess);
        assertEquals(List.of("vip"), owned("inapp-non-consumable"));
    }
}

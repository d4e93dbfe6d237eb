/*
 * Tests OrderDatabase's order lifecycle: inserting a paid order, updating its consume,
 * acknowledge, request-token and verification states, and reading it back. The order must be
 * returned by queryEarliestFailedOrder until its verification status is set.
 */
package com.ralvodex.sdk.purchase.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.GooglePurchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class OrderDatabaseTest {

    @Test
    public void paidOrderIsStoredItsStatesUpdatedAndListedBack() throws Exception {
        OrderDatabase db = OrderDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The Purchase is built from JSON holding only an order id and a token, with an empty
        // signature.
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "o-1").put("purchaseToken", "t-1").toString(), "");
        assertFalse(db.hasOrder("o-1"));
        assertTrue(db.insertPaidOrder("o-1", 1000L, purchase));
        assertTrue(db.hasOrder("o-1"));
        assertEquals("o-1", db.queryEarliestFailedOrder().getString("__orderid"));

        GooglePurchase googlePurchase = new GooglePurchase();
        googlePurchase.productId = "noads";
        googlePurchase.priceAmountMicros = 990000L;
        // Consume status is keyed by the purchase token, while the other updates use the order id.
        db.updateConsumeStatus("t-1", 1);
        db.updateAcknowledgeStatus("o-1", 1);
        db.updatePayRequestToken("o-1", "req-1");
        db.updateVerStatus("o-1", googlePurchase, 1);
        assertEquals("req-1", db.queryPayRequestToken("o-1"));
        // a verified order is no longer handed back for a retry
        JSONObject earliest = db.queryEarliestFailedOrder();
        assertTrue(earliest == null || !"o-1".equals(earliest.getString("__orderid")));

        String row = null;
        for (String listed : db.listAllOrders()) {
            // The trailing space after o-1 keeps a longer id that starts with o-1 from matching;
            // when several rows match, the last one wins.
            row = listed.contains("订单:o-1 ") ? listed : row;
        }
        assertTrue(row, row.contains("sku:noads 当前单位：990000") && row.contains("订单:o-1")
                && row.contains("消耗状态：1") && row.contains("确认状态：1") && row.contains("验证状态：1"));
    }
}

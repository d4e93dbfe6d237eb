/*
 * Seeds the billing store with two paid in-app products, registering one as consumable and one as
 * non-consumable. It buys both with auto consume and auto acknowledge off, then opens the billing
 * screen. The screen must list one row per purchase in registration order. Tapping the first row's
 * button must drop that row while a later query still returns the purchase, which shows the button
 * acknowledged it rather than consumed it.
 */
package com.ixtafen.lib.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.StoreTestAccess;
import com.brain.cat.R;
import com.ixtafen.lib.billing.Billing;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IIxtafenBillingActivityTest {

    @Test
    public void listsThePurchasesOfEachTypeAndItsButtonAcknowledgesOne() {
        // Clears the store so products and purchases from other tests do not change the row counts
        // below.
        StoreTestAccess.reset();
        // The fourth argument is the price in micros: 1990000 / 1000000 = 1.99, matching the
        // "$1.99" label, and 4990000 likewise gives 4.99.
        BillingStore.addProduct("inapp_1", BillingClient.SkuType.INAPP, "$1.99", 1990000L, "USD", "Coins");
        BillingStore.addProduct("vip", BillingClient.SkuType.INAPP, "$4.99", 4990000L, "USD", "VIP");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Billing.startBilling(host);
        // With both automatic steps off, the two purchases stay unacknowledged, so the screen has
        // two rows to list.
        Billing.setAutoConsume(false);
        Billing.setAutoAcknowledge(false);
        Billing.addProducts("inapp-consumable", "inapp_1");
        Billing.addProducts("inapp-non-consumable", "vip");
        StoreTestAccess.markPaid("inapp_1");
        StoreTestAccess.markPaid("vip");
        // The callbacks are empty; the outcome is read later from the screen and from
        // queryPurchases.
        Billing.purchase(host, "inapp_1", (result, list) -> { });
        Billing.purchase(host, "vip", (result, list) -> { });

        IIxtafenBillingActivity activity = Robolectric.buildActivity(IIxtafenBillingActivity.class).setup().get();
        // Lets the screen's list fill before rows are read by child index.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals("inapp_1", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.tvSku)).getText().toString());
        assertEquals("vip", ((TextView) recyclerView.getChildAt(1).findViewById(R.id.tvSku)).getText().toString());

        recyclerView.getChildAt(0).findViewById(R.id.tvConsume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count goes from 2 to 1: the tapped purchase no longer needs action, so it leaves the
        // list.
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        // acknowledged, not consumed: the store still holds it
        List<PurchaseInfo> owned = new ArrayList<>();
        // The assertion reads owned on the next line, so it relies on this callback having already
        // run when queryPurchases returns.
        Billing.queryPurchases("inapp-consumable", (result, list) -> owned.addAll(list));
        assertEquals(1, owned.size());
    }
}

/*
 * Screen that lists the user's purchases and lets those that are not subscriptions be
 * acknowledged. A query runs as a chain: consumable in-app items, then non-consumable items, then
 * subscriptions. Each step starts from the previous step's callback on the UI thread and merges
 * its results into one shared list, skipping purchase tokens already present. Only the
 * subscription step tells the adapter about new rows, or shows a toast when none were found. The
 * adapter holds the same list instance, so removing an acknowledged purchase edits the activity's
 * data directly.
 */
package com.ixtafen.lib.ui.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.billing.Billing;
import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.core.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IIxtafenBillingActivity extends AppCompatActivity {

    /**
     * Shared by reference with the adapter; every change to it must be paired with the matching
     * notify call.
     */
    private final List<PurchaseInfo> purchases = new ArrayList<>();
    private final PurchaseAdapter adapter = new PurchaseAdapter(purchases);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_billing_activity_layout);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tvQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size is taken before clearing because notifyItemRangeRemoved needs the old
                // count. The new rows are announced only when the chain reaches subs.
                int oldCount = purchases.size();
                purchases.clear();
                adapter.notifyItemRangeRemoved(0, oldCount);
                queryProducts("inapp-consumable");
            }
        });
        findViewById(R.id.ivBlack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts the chain at its first type, the same entry point the refresh button uses.
        queryProducts("inapp-consumable");
    }

    private void queryProducts(@ProductType String productType) {
        Billing.queryPurchases(productType, new EasyCallBack<List<PurchaseInfo>>() {
            @Override
            public void callback(BillingEasyResult info, List<PurchaseInfo> list) {
                // The list, the adapter and the next query are handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure nothing is added, but the switch below still moves on, so one
                        // failed type does not stop the rest of the chain.
                        if (info.isSuccess) {
                            //正常获取货品，添加到购买列表中
                            for (PurchaseInfo purchaseInfo : list) {
                                // An incoming purchase is added unless an entry with an equal
                                // token exists. For example, with A and B present and B and C
                                // arriving, the list ends as A, B, C.
                                if (purchases.isEmpty()) {
                                    purchases.add(purchaseInfo);
                                } else {
                                    boolean alreadyAdded = false;
                                    for (PurchaseInfo isPurchased : purchases) {
                                        if (isPurchased.getPurchaseToken().equals(purchaseInfo.getPurchaseToken())) {
                                            alreadyAdded = true;
                                            break;
                                        }
                                    }
                                    if (!alreadyAdded) {
                                        purchases.add(purchaseInfo);
                                    }
                                }
                            }
                        }
                        //递归查询类型
                        switch (productType) {
                            // Each case starts the next type: consumable to non-consumable, then
                            // non-consumable to subs, and subs ends the chain.
                            case "inapp-non-consumable":
                                queryProducts("subs");
                                break;
                            case "inapp-consumable":
                                queryProducts("inapp-non-consumable");
                                break;
                            case "subs":
                                // The list was empty when the chain began, so all rows are
                                // announced as one insertion starting at position 0.
                                if (purchases.size() > 0) {
                                    adapter.notifyItemRangeInserted(0, purchases.size());
                                } else {
                                    ToastHelper.showToast("未查询到有效订单");
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    private static class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> {

        private final List<PurchaseInfo> purchaseList;

        /**
         * Stops a second acknowledge from starting while one is in progress. The holders are inner
         * instances, so every row shares this flag.
         */
        private boolean consuming = false;

        public PurchaseAdapter(List<PurchaseInfo> purchaseList) {
            this.purchaseList = purchaseList;
        }

        @Override
        public int getItemCount() {
            return purchaseList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PurchaseAdapter.PurchaseViewHolder holder, int position) {
            PurchaseInfo purchaseInfo = purchaseList.get(position);
            // Only the first product of a purchase is shown, and it decides the row's type.
            ProductConfig productConfig = purchaseInfo.getProductList().get(0);

            // With no product info for that code, the row shows the bare code and an empty
            // description.
            ProductInfo productInfo = purchaseInfo.getProductInfo(productConfig.getCode());
            if (productInfo != null) {
                holder.skuView.setText(productInfo.getCode());
                holder.descView.setText(productInfo.getDesc());
            } else {
                holder.skuView.setText(productConfig.getCode());
                holder.descView.setText("");
            }

            // Subscriptions hide the acknowledge button; INVISIBLE keeps its space in the layout,
            // so rows stay aligned.
            if (Objects.equals(productConfig.getType(), "subs")) {
                holder.consumeView.setVisibility(View.INVISIBLE);
            } else {
                holder.consumeView.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public PurchaseAdapter.PurchaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_billing_activity_item_layout, parent, false);
            return new PurchaseViewHolder(v);
        }

        private class PurchaseViewHolder extends RecyclerView.ViewHolder {

            public TextView skuView, descView, consumeView;

            public PurchaseViewHolder(View itemView) {
                super(itemView);
                skuView = itemView.findViewById(R.id.tvSku);
                descView = itemView.findViewById(R.id.tvDesc);
                consumeView = itemView.findViewById(R.id.tvConsume);
                consumeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps made while an acknowledge is pending are ignored.
                        if (consuming) return;
                        consuming = true;
                        // The position is read at tap time and reused in the callback to find the
                        // row to remove.
                        final int position = getAdapterPosition();
                        Billing.acknowledgeOrder(purchaseList.get(position).getPurchaseToken(), new EasyCallBack<String>() {
                            @Override
                            public void callback(BillingEasyResult result, String msg) {
                                if (result.isSuccess) {
                                    // On success the purchase leaves the list shared with the
                                    // activity, and its row is removed from view.
                                    purchaseList.remove(position);
                                    notifyItemRemoved(position);
                                    ToastHelper.showToast("Consume Success!");
                                }
                                // The flag is also cleared after a failure, so the user can tap
                                // again to retry.
                                consuming = false;
                            }
                        });
                    }
                });
            }
        }
    }
}

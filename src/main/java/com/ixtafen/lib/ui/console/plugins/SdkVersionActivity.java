/*
 * Shows a scrolling list of version pairs, grouped under headers, and colours any pair whose two
 * values differ. onCreate attaches an adapter that already holds versionItems, then hands
 * loadItems to SdkExecutor. loadItems fills pendingItems with header and version rows and posts
 * refreshList to the UI thread, which copies the rows into the adapter's list and redraws it. All
 * rows share the VersionItem type, and its viewType (0 for a version row, 1 for a header) decides
 * both the layout that is inflated and how the row is bound.
 */
package com.ixtafen.lib.ui.console.plugins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.console.SdkVersions;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.ui.console.R;

import java.util.ArrayList;
import java.util.List;

public class SdkVersionActivity extends AppCompatActivity {

    /**
     * One list row. Headers set only viewType and name, so their versionText stays null and
     * differs stays false.
     */
    private static class VersionItem {
        public int viewType;

        public String name;

        public String versionText;

        public boolean differs = false;
    }

    /**
     * The list the adapter reads. In this code only refreshList changes it, and refreshList runs
     * on the UI thread.
     */
    private final List<VersionItem> versionItems = new ArrayList<>();

    /**
     * loadItems fills this list off the UI thread. Rows wait here until refreshList copies them
     * into versionItems.
     */
    private final List<VersionItem> pendingItems = new ArrayList<>();
    /**
     * The adapter keeps a reference to versionItems itself, so adding to that list and then
     * notifying is enough for new rows to appear.
     */
    private final VersionAdapter adapter = new VersionAdapter(versionItems);

    private void onCloseClicked(View v) {
        finish();
    }

    private void refreshList() {
        // Appends without clearing, so every call adds the pending rows again. loadItems calls it
        // once.
        versionItems.addAll(pendingItems);
        adapter.notifyDataSetChanged();
    }


    private void addItem(String versionName) {
        VersionItem item = new VersionItem();
        item.viewType = 0;
        item.name = versionName;
        // For example, if getValue gives 3 and getVersion gives 3, both strings are "3" and the
        // row is not flagged. If getVersion gives 4 instead, the text reads "3 -> 4" and differs
        // is true.
        String codeVersion = String.valueOf(SdkVersions.getValue(versionName));
        String packageVersion = String.valueOf(SdkVersions.getVersion(versionName));
        item.versionText = codeVersion + " -> " + packageVersion;
        // The text forms are compared, so two values that print the same count as equal.
        item.differs = !codeVersion.equals(packageVersion);
        pendingItems.add(item);
    }

    private void loadItems() {
        addHeader("风眼系列");
        addItem("IxtafenAdCard");
        addItem("IxtafenSdk");
        addItem("IxtafenCore");
        addItem("IxtafenEvent");
        addItem("IxtafenConfig");
        addItem("IxtafenAd");
        addItem("IxtafenLog");
        addItem("IxtafenUnionConfig");
        addItem("IxtafenConsole");
        addItem("IxtafenRate");
        addItem("IxtafenBilling");
        addItem("IxtafenBilling-Google");
        addItem("IxtafenBilling-Huawei");
        // Each optional group adds its header and rows only when its availability check returns
        // true, so a missing group leaves no empty header.
        if (SdkAvailability.isUnityAdsAdapterAvailable()) {
            addHeader("Max广告系列");
            addItem("Applovin");
            addItem("Bytedance");
            addItem("Chartboost");
            addItem("Facebook");
            addItem("Fyber");
            addItem("GoogleAdManager");
            addItem("Google");
            addItem("Inmobi");
            addItem("Ironsource");
            addItem("Mintegral");
            addItem("Smooto");
            addItem("Tapjoy");
            addItem("UnityAds");
            addItem("Vungle");
        }
        if (SdkAvailability.isAnythinkAvailable()) {
            addHeader("TopOn广告系列");
            addItem("TopOn");
        }
        addHeader("分析系列");
        addItem("Adjust");
        addItem("Umeng-Analytics");
        addItem("Firebase-Analytics");
        addItem("Umeng-Config");
        addItem("Firebase-Config");
        addItem("YF-Analytics");

        // The adapter's list is touched only on the main thread. Rows built on the executor thread
        // reach it through this post.
        runOnUiThread(this::refreshList);
    }

    private void addHeader(String title) {
        VersionItem header = new VersionItem();
        header.viewType = 1;
        header.name = title;
        pendingItems.add(header);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_plugins_sdk_version_activity_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClicked);
        // onCreate returns with an empty list. The rows appear once the executor task posts
        // refreshList.
        SdkExecutor.execute(this::loadItems);
    }

    /**
     * The class is static, so it holds no activity reference. It renders the shared list according
     * to each row's viewType.
     */
    private static class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.VersionViewHolder> {

        private static class VersionViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;

            public TextView versionView;

            public View dividerView;

            public VersionViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                versionView = itemView.findViewById(R.id.tvVersion);
                dividerView = itemView.findViewById(R.id.viewLineTop);
            }
        }

        private final List<VersionItem> items;

        public VersionAdapter(List<VersionItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VersionAdapter.VersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            // viewType 0 gets the version row layout. Any other value, here the header's 1, gets
            // the space layout.
            if (viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_plugins_sdk_version_item_layout, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_plugins_sdk_version_space_layout, parent, false);
            }
            // Both layouts use one holder type. Binding uses titleView and versionView for version
            // rows, and titleView and dividerView for headers.
            return new VersionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VersionAdapter.VersionViewHolder holder, int position) {
            VersionItem item = items.get(position);
            if (item.viewType == 0) {
                holder.titleView.setText(item.name);
                holder.versionView.setText(item.versionText);
                // The colour is set in both branches because holders are recycled. Otherwise the
                // warn colour from a differing row would carry over onto a matching one.
                if (item.differs) {
                    int textColor = holder.itemView.getContext().getResources().getColor(R.color.ixtafen_console_bg_ind_warn);
                    holder.versionView.setTextColor(textColor);
                } else {
                    int textColor = holder.itemView.getContext().getResources().getColor(R.color.ixtafen_sdk_black);
                    holder.versionView.setTextColor(textColor);
                }
            } else {
                holder.titleView.setText(item.name);
                // The divider is hidden only for a header at position 0. The first group then has
                // no line above it, while later groups are separated.
                if (position == 0) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }
    }
}

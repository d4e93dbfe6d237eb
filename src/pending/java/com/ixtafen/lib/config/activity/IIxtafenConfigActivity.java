/*
 * Shows every config item from ConfigManager in a list, each row holding the key, a description
 * and the value. Descriptions come from a fixed table of known keys, with
 * ConfigManager.getDescriptions() used for any other key. Tapping a row expands its value section
 * and tapping it again collapses it. The adapter tracks one selected position, so at most one row
 * is open at a time.
 */
package com.ixtafen.lib.config.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.config.R;
import com.ixtafen.lib.config.model.ConfigList;

import java.util.List;

public class IIxtafenConfigActivity extends AppCompatActivity {

    private void closeActivity(View v) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_config_activity_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list reference as is, so each bind reads the items as they are at
        // that moment.
        List<ConfigList.ConfigItem> list = ConfigManager.getInstance().getItems();
        recyclerView.setAdapter(new ConfigAdapter(list));
        findViewById(R.id.ivBlack).setOnClickListener(v -> {
            closeActivity(v);
        });
    }

    private static class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.ItemViewHolder> {

        /**
         * -1 means no row is expanded; any other value is the adapter position of the one open
         * row.
         */
        private int selectedPosition = -1;
        private final List<ConfigList.ConfigItem> items;

        public ConfigAdapter(List<ConfigList.ConfigItem> items) {
            this.items = items;
        }

        private String getDescription(String key) {
            switch (key) {
                case "IxtafenAdConfigA":
                    return "通用广告策略控制(A方案)";
                case "adControllerConfigA":
                    return "新通用广告策略控制(A方案)";
                case "IxtafenEventConfig":
                    return "通用埋点开关配置";
                case "holidayConfig":
                    return "通用节日开关配置";
                case "ABTest":
                    return "AB测试配置";
                case "no_ad_version_name":
                    return "原生列表广告-无广告版本";
                case "native_switch":
                    return "原生列表广告开关";
                case "native_ads":
                    return "原生列表广告配置";
                case "upload_stats":
                    return "原生列表广告-上报数据开关";
                case "nativeAdCard":
                    return "原生卡片广告配置";
                // Keys outside the fixed table are looked up here, and the result is shown
                // unchanged in the description view.
                default:
                    return ConfigManager.getDescriptions().get(key);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            ConfigList.ConfigItem item = items.get(position);
            holder.keyView.setText(item.key);
            holder.valueView1.setText(getDescription(item.key));
            holder.valueView2.setText(item.value);
            // Visibility is set in both branches because holders are recycled; a holder last bound
            // to the open row would otherwise keep its section showing.
            if (position == selectedPosition) {
                holder.valueLayout.setVisibility(View.VISIBLE);
            } else {
                holder.valueLayout.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.ixtafen_config_activity_item_layout, parent, false);
            return new ItemViewHolder(v);
        }

        /**
         * Not static, so the click handler can read and change selectedPosition and call
         * notifyItemChanged on the enclosing adapter.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            public final TextView keyView;
            public final TextView valueView1;
            public final TextView valueView2;
            public final LinearLayoutCompat valueLayout;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                keyView = itemView.findViewById(R.id.tvKey);
                valueView1 = itemView.findViewById(R.id.tvValue1);
                valueView2 = itemView.findViewById(R.id.tvValue2);
                valueLayout = itemView.findViewById(R.id.llValue);
                itemView.setOnClickListener(this::toggleSelection);
            }

            private void toggleSelection(@NonNull View view) {
                int position = getAdapterPosition();
                // Tapping the open row closes it and rebinds only that row.
                if (position == selectedPosition) {
                    selectedPosition = -1;
                    notifyItemChanged(position);
                } else {
                    // Example: with row 2 open, tapping row 5 marks row 2 changed, sets the
                    // selection to 5 and marks row 5 changed; both rebind against the new value,
                    // so row 2 collapses and row 5 expands.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }
            }
        }
    }
}

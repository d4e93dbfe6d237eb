/*
 * Shows each stored config entry in a list; tapping a row expands it to reveal a description and
 * the raw value, and tapping it again collapses it. The entries are read from the dispatcher once,
 * when the activity is created. The adapter keeps one selected position, and binding shows the
 * value area only for that row. Clicks notify the old and new rows so both rebind with the right
 * visibility.
 */
package com.ixtafen.lib.ui.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.store.KeyValueList;
import com.ixtafen.lib.config.IxtafenConfig;

import java.util.List;

public class IIxtafenConfigActivity extends AppCompatActivity {

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_config_activity_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is handed to the adapter as is and never changed here, so no change
        // notifications are needed.
        List<KeyValueList.Entry> allValue = IxtafenConfig.getDispatcher().getAll();
        ConfigAdapter adapter = new ConfigAdapter(allValue);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClicked);
    }

    /**
     * Static, so it holds no reference to the activity; only one row is expanded at a time.
     */
    private static class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.ConfigViewHolder> {
        // Position of the expanded row, -1 when none is expanded
        private int selectedPosition = -1;
        private final List<KeyValueList.Entry> items;

        public ConfigAdapter(List<KeyValueList.Entry> items) {
            this.items = items;
        }

        /**
         * Known keys return a fixed label; any other key falls through the switch to a lookup in
         * the config cache.
         */
        private String getDescription(String key) {
            switch (key){
                case "native_switch": return "原生列表广告开关";
                case "native_ads": return "原生列表广告配置";
                case "nativeAdCard": return "原生卡片广告配置";
                case "holidayConfig": return "通用节日开关配置";
                case "ABTest": return "AB测试配置";
                case "IxtafenAdConfigA": return "通用广告策略控制(A方案)";
                case "adControllerConfigA": return "新通用广告策略控制(A方案)";
                case "IxtafenEventConfig": return "通用埋点开关配置";
                case "no_ad_version_name": return "原生列表广告-无广告版本";
                case "upload_stats": return "原生列表广告-上报数据开关";
            }
            return IxtafenConfig.getConfigCache().get(key);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ConfigViewHolder holder, int position) {
            KeyValueList.Entry entry = items.get(position);
            holder.keyView.setText(entry.key);
            holder.value1View.setText(getDescription(entry.key));
            holder.value2View.setText(entry.value);
            // Visibility is set in both branches because holders are recycled and may arrive still
            // expanded from another row.
            if (position == selectedPosition) {
                holder.valueLayout.setVisibility(View.VISIBLE);
            } else {
                holder.valueLayout.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ConfigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ixtafen_config_activity_item_layout, parent, false);
            return new ConfigViewHolder(view);
        }

        private class ConfigViewHolder extends RecyclerView.ViewHolder {
            public final TextView keyView;
            public final TextView value1View;
            public final TextView value2View;
            /**
             * The area whose visibility expands or collapses a row.
             */
            public final LinearLayoutCompat valueLayout;

            public ConfigViewHolder(@NonNull View itemView) {
                super(itemView);
                keyView = itemView.findViewById(R.id.tvKey);
                value1View = itemView.findViewById(R.id.tvValue1);
                value2View = itemView.findViewById(R.id.tvValue2);
                valueLayout = itemView.findViewById(R.id.llValue);
                itemView.setOnClickListener(this::onItemClick);
            }

            /**
             * Tapping the expanded row collapses it. Tapping another row first rebinds the
             * previously expanded row, then records and rebinds the new one; for example, with row
             * 2 expanded, tapping row 5 rebinds 2 as collapsed and 5 as expanded.
             */
            private void onItemClick(View v) {
                int position = getAdapterPosition();
                if (position == selectedPosition) {
                    selectedPosition = -1;
                    notifyItemChanged(position);
                } else {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }
            }
        }
    }
}

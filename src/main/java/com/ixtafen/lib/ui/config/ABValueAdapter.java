/*
 * Lists A/B tests in a RecyclerView, each row showing the test's group, a validity label, its
 * name, its description and a nested list of its parameters. Each row holder owns a private
 * parameter list and a nested ABParameterAdapter, and binding rebuilds that list from the test's
 * parameterMap. A tap on a nested parameter is combined with the outer row's position and test and
 * passed to the OnValueClickListener. That is how the editing screen learns which test and key to
 * change.
 */
package com.ixtafen.lib.ui.config;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.ABTestBridge;
import com.ixtafen.lib.config.abtest.info.ABParameterInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;

import java.util.ArrayList;
import java.util.List;

class ABValueAdapter extends AbstractListAdapter<ABValueAdapter.ValueViewHolder, ABValueInfo> {
    /**
     * This is separate from the inherited item listener; it is set through setOnValueClickListener
     * and read by the row holders when a parameter is tapped.
     */
    private OnValueClickListener valueClickListener;

    public ABValueAdapter(List<ABValueInfo> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(@NonNull ValueViewHolder holder, int position) {
        ABValueInfo valueInfo = items.get(position);
        // The group label comes from ABTestBridge using the value's own position field, not the
        // row position.
        holder.planView.setText(ABTestBridge.getTestGroup(valueInfo.position));
        if (valueInfo.isValid()) {
            holder.validView.setText("有效");
            // Both branches set text and selected state, so a recycled holder never keeps the
            // previous row's validity display.
            holder.validView.setSelected(true);
        } else {
            holder.validView.setText("无效");
            holder.validView.setSelected(false);
        }
        holder.nameView.setText(valueInfo.name);
        holder.descView.setText(valueInfo.desc);
        holder.bindParameters(valueInfo);
    }

    @NonNull
    @Override
    public ValueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View view = View.inflate(parent.getContext(), R.layout.abtest_ab_history_item_layout, null);
        return new ValueViewHolder(view);
    }

    public void setOnValueClickListener(OnValueClickListener listener) {
        this.valueClickListener = listener;
    }

    class ValueViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView validView;
        public TextView planView;
        public RecyclerView parameterList;
        public TextView descView;
        /**
         * Owned by this holder and shared by reference with parameterAdapter, so clearing and
         * refilling it in bindParameters changes what the nested list shows.
         */
        private final List<ABParameterInfo> parameters = new ArrayList<>();
        public ABParameterAdapter parameterAdapter = new ABParameterAdapter(parameters);

        public ValueViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            validView = itemView.findViewById(R.id.tvValid);
            planView = itemView.findViewById(R.id.tvPlan);
            parameterList = itemView.findViewById(R.id.recyclerView);
            descView = itemView.findViewById(R.id.tvDesc);
            parameterList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            parameterList.setAdapter(parameterAdapter);
            parameterAdapter.setItemListener(this::onParameterClick);
        }

        private void onParameterClick(ABParameterInfo item) {
            if (valueClickListener != null) {
                int position = getAdapterPosition();
                // Uses the outer row's position, since the tapped parameter only identifies the
                // key; out-of-range positions are ignored.
                if (position >= 0 && position < items.size()) {
                    ABValueInfo valueInfo = items.get(position);
                    valueClickListener.onValueClick(position, valueInfo, item);
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void bindParameters(ABValueInfo valueInfo) {
            parameters.clear();
            // Adds one entry per map key, in the map's iteration order; an empty map leaves the
            // nested list empty.
            for (String key : valueInfo.parameterMap.keySet()) {
                String value = valueInfo.parameterMap.get(key);
                ABParameterInfo info = new ABParameterInfo();
                info.key = key;
                info.value = value;
                parameters.add(info);
            }
            // A full refresh is used because the whole list was replaced.
            parameterAdapter.notifyDataSetChanged();
        }
    }

    public interface OnValueClickListener {
        void onValueClick(int index, ABValueInfo valueInfo, ABParameterInfo parameterInfo);
    }
}

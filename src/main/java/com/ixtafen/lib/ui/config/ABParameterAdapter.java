/*
 * Lists the key and value of each A/B parameter in a RecyclerView, binding rows from the list held
 * by AbstractListAdapter. A tap on a row's parameter layout looks up the row's current adapter
 * position. It then hands that item to the listener set through setItemListener, so a parent can
 * react to the chosen parameter.
 */
package com.ixtafen.lib.ui.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.abtest.info.ABParameterInfo;

import java.util.List;

class ABParameterAdapter extends AbstractListAdapter<ABParameterAdapter.ParameterViewHolder, ABParameterInfo> {
    public ABParameterAdapter(List<ABParameterInfo> items) {
        super(items);
    }

    @NonNull
    @Override
    public ParameterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to it.
        View view = inflater.inflate(R.layout.abtest_ab_history_parameter_item_layout, parent, false);
        return new ParameterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParameterViewHolder holder, int position) {
        ABParameterInfo info = items.get(position);
        holder.keyView.setText(info.key);
        holder.valueView.setText(info.value);
    }

    class ParameterViewHolder extends RecyclerView.ViewHolder {
        public TextView keyView;
        public TextView valueView;
        public LinearLayout layout;

        public ParameterViewHolder(@NonNull View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.tvKey);
            valueView = itemView.findViewById(R.id.tvValue);
            layout = itemView.findViewById(R.id.llParameter);
            layout.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // The bounds check drops clicks on rows with no valid position, such as a row
                // being removed, where getAdapterPosition returns a negative value.
                if (position >= 0 && position < items.size()) {
                    listener.onItemSelected(items.get(position));
                }
            }
        }
    }
}

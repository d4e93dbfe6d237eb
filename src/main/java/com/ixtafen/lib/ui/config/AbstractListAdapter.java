/*
 * Holds the list a RecyclerView adapter displays and an optional item listener that subclasses
 * call. The list is kept by reference, so code that changes it must notify the adapter.
 */
package com.ixtafen.lib.ui.config;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

abstract class AbstractListAdapter<VH extends RecyclerView.ViewHolder, Info> extends RecyclerView.Adapter<VH> {
    protected final List<Info> items;
    protected InfoCallback<Info> listener;

    public AbstractListAdapter(List<Info> list) {
        items = list;
    }

    public void setItemListener(InfoCallback<Info> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

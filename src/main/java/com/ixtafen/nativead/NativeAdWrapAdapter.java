package com.ixtafen.nativead;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of native ad items: shows the first apps of its queue, and a click moves its place on to the
 * next app of the queue (AdViewHolder).
 */
public class NativeAdWrapAdapter extends RecyclerView.Adapter<AdViewHolder> {
    private final AdManager2 manager;
    private final boolean parallelMode;
    final List<AdConfig.AdItem> shown = new ArrayList<>();
    // The place (adapter position) and app to show there once its image is ready.
    Pair<Integer, AdConfig.AdItem> pendingNextApp;
    public View.OnClickListener adClickListener;

    public NativeAdWrapAdapter(AdManager2 manager, List<AdConfig.AdItem> apps, int count, boolean parallelMode) {
        this.manager = manager;
        this.parallelMode = parallelMode;
        for (int i = 0; i < count && i < apps.size(); i++) {
            shown.add(apps.get(i));
        }
        manager.queues.put(this, apps);
        manager.indices.put(this, shown.size());
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        holder.bind(this, shown.get(position), manager, parallelMode);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}

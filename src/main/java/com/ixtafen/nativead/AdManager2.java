/*
 * Holds state shared by every NativeAdWrapAdapter built with this manager. Each adapter registers
 * its app list in queues and the number of apps it took in indices. Images download one URL at a
 * time on a single background thread. The result is posted to the main thread and kept in an
 * in-memory map. There, views waiting for that URL get the bitmap, and showApp swaps in the
 * pending next app of any adapter that needs that image.
 */
package com.ixtafen.nativead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the native ad list items: the queue of apps each adapter rotates through, the apps' images
 * (loaded once from their URL and kept), and the items' shows and clicks.
 */
public class AdManager2 {
    /**
     * Filled by the NativeAdWrapAdapter constructor with the adapter's full app list;
     * onImageLoaded walks its keys to find adapters waiting on an image.
     */
    final Map<NativeAdWrapAdapter, List<AdConfig.AdItem>> queues = new HashMap<>();
    // Per adapter, how many apps of its queue have been taken so far.
    final Map<NativeAdWrapAdapter, Integer> indices = new HashMap<>();

    private final Map<String, Bitmap> images = new HashMap<>();
    private final Set<String> loading = new HashSet<>();
    // Image views still waiting for the image of this URL.
    private final Map<AdImageView, String> waiting = new WeakHashMap<>();
    /**
     * A single thread means images download one after another, never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    final AdImageView.AdAttachListener imageCallback = new AdImageView.AdAttachListener() {
        @Override
        public void onAdAttached(NativeAd nativeAd) {
            // Every NativeAd reported here is treated as an AdConfig.AdItem.
            AdConfig.AdItem item = (AdConfig.AdItem) nativeAd;
            item.clicks++;
            IxtafenLog.logAdInfo("native ad show " + item.packageName);
        }
    };

    void onItemClicked(String packageName) {
        IxtafenLog.logAdInfo("native ad click " + packageName);
    }

    boolean isImageReady(String url) {
        return images.containsKey(url);
    }

    void bindImage(AdImageView imageView, String url) {
        Bitmap bitmap = images.get(url);
        // A cached bitmap is shown at once and any older wait for this view is dropped. Otherwise
        // the view is cleared, so it does not show an earlier item's image while this URL loads.
        if (bitmap != null) {
            waiting.remove(imageView);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
            waiting.put(imageView, url);
            loadImage(url);
        }
    }

    void loadImage(final String url) {
        // Skips a URL that is already cached or already loading: Set.add returns false when the
        // URL is present, so two binds of one URL start only one download.
        if (images.containsKey(url) || !loading.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Any failure to open the stream or decode it leaves bitmap null; decodeStream
                // also returns null for data it can't decode.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    IxtafenLog.logAdError("native ad image " + url + ": " + e);
                }
                final Bitmap loaded = bitmap;
                // The result is posted to the main looper, so the maps and views are changed on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(url, loaded);
                    }
                });
            }
        });
    }

    private void onImageLoaded(String url, Bitmap bitmap) {
        // Cleared even on failure, so a later bind can try the URL again; a failed URL is never
        // cached.
        loading.remove(url);
        if (bitmap == null) {
            return;
        }
        images.put(url, bitmap);
        // Iterates over a copy because entries are removed from waiting inside the loop.
        for (Map.Entry<AdImageView, String> entry : new ArrayList<>(waiting.entrySet())) {
            if (url.equals(entry.getValue())) {
                waiting.remove(entry.getKey());
                entry.getKey().setImageBitmap(bitmap);
            }
        }
        for (NativeAdWrapAdapter adapter : queues.keySet()) {
            // Only an adapter whose pending app needs this exact image is advanced; showApp clears
            // pendingNextApp.
            if (adapter.pendingNextApp != null && url.equals(adapter.pendingNextApp.second.imageUrl)) {
                showApp(adapter);
            }
        }
    }

    // Puts the adapter's pending app in its place.
    void showApp(NativeAdWrapAdapter adapter) {
        // Needs a non-null pendingNextApp. next.first is the adapter position that is replaced in
        // shown and then redrawn.
        Pair<Integer, AdConfig.AdItem> next = adapter.pendingNextApp;
        adapter.pendingNextApp = null;
        adapter.shown.set(next.first, next.second);
        adapter.notifyItemChanged(next.first);
    }
}

package com.ixtafen.lib.ad.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs reloads on the main looper, one pending reload per ad type: a request for a type that
 * already has one waiting is dropped.
 */
public class AdLoadQueue {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> pending = new HashSet<>();

    public static synchronized void load(String adType, Runnable block) {
        if (!pending.add(adType)) return;
        handler.post(() -> {
            synchronized (AdLoadQueue.class) {
                pending.remove(adType);
            }
            block.run();
        });
    }
}

/*
 * Executor that posts each task to the main looper's queue, so media player callbacks given to it
 * run on the UI thread; one shared instance is used.
 */
package com.ixtafen.videoad;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

class MainThreadExecutor implements Executor {
    public static final MainThreadExecutor instance = new MainThreadExecutor();

    // Handler to execute runnable in UI thread.
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}

/*
 * Keeps a process-wide map from view key to BaseSurfaceView and runs their drawFrame calls on one
 * shared SurfaceThreadPool.
 */
package com.zaldelia.lib.ui.view.surface

import java.util.concurrent.ConcurrentHashMap

class SurfaceViewControl {

    companion object {
        val INSTANCE: SurfaceViewControl by lazy { SurfaceViewControl() }
    }

    private val mSurfaceThreadPool: SurfaceThreadPool by lazy {
        // The pool size is set just before the pool is constructed, on the first redraw request.
        SurfaceThreadPool.setPoolSize(2)
        SurfaceThreadPool()
    }

    private val viewsByKey = ConcurrentHashMap<String, BaseSurfaceView>()

    fun redrawView(baseSurfaceViewKey: String) {
        if (viewsByKey.containsKey(baseSurfaceViewKey)) mSurfaceThreadPool.executeTask(Runnable {
            // Looked up again on the pool thread, so a view unregistered after submission is
            // skipped.
            viewsByKey[baseSurfaceViewKey]?.drawFrame()
        })
    }

    fun runAndRedraw(baseSurfaceViewKey: String, runnable: Runnable) {
        if (viewsByKey.containsKey(baseSurfaceViewKey)) mSurfaceThreadPool.executeTask(Runnable {
            runnable.run()
            viewsByKey[baseSurfaceViewKey]?.drawFrame()
        })
    }

    fun registerView(key: String, baseSurfaceView: BaseSurfaceView): Boolean {
        // Returns true only when the key was absent; callers use this to trigger a single render.
        if (!viewsByKey.containsKey(key)) {
            viewsByKey[key] = baseSurfaceView
            return true
        }
        return false
    }

    fun unregisterView(key: String) {
        viewsByKey.remove(key)
    }
}

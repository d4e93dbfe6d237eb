/*
 * Draws subclass content into a transparent TextureView from a dedicated thread that loops while
 * the view is attached and focused. Attach and focus gain set running and start a thread unless
 * one is mid-frame. Detach and focus loss clear running, and the loop exits after its current
 * frame. When the loop ends this way it posts a message to a main-looper handler, which calls
 * onFrame only if the view is detached at that point.
 */
package com.zaldelia.lib.ui.view.surface

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicInteger

abstract class GameSurfaceView(
    context: Context,
    attrs: AttributeSet?,
) : TextureView(context, attrs, 0), TextureView.SurfaceTextureListener, Runnable {

    companion object {
        const val MSG_RENDER = 10001
    }

    /**
     * Volatile because the main thread writes it and the render thread reads it on every loop
     * pass.
     */
    @Volatile
    private var running = false
    /**
     * Counts frames in progress on the render thread; zero means no frame is being drawn.
     */
    private val activeRenders = AtomicInteger()
    private var detached = true
    private val renderHandler = GameRenderHandler()

    init {
        initView()
    }

    private fun sendMessage(msgId: Int) {
        renderHandler.sendEmptyMessage(msgId)
    }

    private fun startRendering() {
        // If a thread is still inside drawFrame, none is started. That thread rechecks running
        // after the frame and keeps looping once it sees true.
        if (!running) {
            running = true
            if (activeRenders.get() == 0) {
                Thread(this).start()
            }
        }
    }

    private fun stopRendering() {
        running = false
    }

    private fun initView() {
        isOpaque = false
        surfaceTextureListener = this
    }

    abstract fun drawContent(canvas: Canvas)

    /**
     * A null canvas means no surface, exceptions are dropped, and a canvas that was locked is
     * posted in finally.
     */
    private fun drawFrame() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            canvas?.let {
                it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawContent(it)
            }
        } catch (ignored: Exception) {
        } finally {
            canvas?.let {
                unlockCanvasAndPost(it)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
        startRendering()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
        stopRendering()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surface.setDefaultBufferSize(width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            startRendering()
        } else {
            stopRendering()
        }
    }

    override fun run() {
        // There is no sleep between passes, so frames are drawn back to back as fast as lockCanvas
        // and drawContent return.
        while (running && activeRenders.get() == 0) {
            activeRenders.incrementAndGet()
            drawFrame()
            activeRenders.decrementAndGet()
        }
        if (!running) {
            sendMessage(MSG_RENDER)
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        if (Build.VERSION.SDK_INT < 24) {
            if (background != null) super.setBackgroundDrawable(background)
        }
    }

    open fun onFrame() {

    }

    private inner class GameRenderHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_RENDER -> {
                    // Called once the render loop has ended while the view is detached
                    if (detached) {
                        onFrame()
                    }
                }
            }
        }
    }
}

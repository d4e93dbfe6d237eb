/*
 * Draws subclass content into a transparent TextureView on a shared worker pool, with redraws
 * spaced about 16 ms apart. requestRender posts a message to a main-looper handler. The handler
 * stamps the time and asks SurfaceViewControl to run drawFrame for this view's key on a pool
 * thread. Redraws reach the pool only while the key is registered, which happens on attach or
 * focus gain and is undone on detach or focus loss.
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
import java.util.UUID

abstract class BaseSurfaceView(
    context: Context,
    attrs: AttributeSet?
) : TextureView(context, attrs, 0), TextureView.SurfaceTextureListener {
    companion object {
        const val MSG_REDRAW = 10001
        const val MSG_RUN_AND_REDRAW = 10002
        const val MAX_FRAME_RATE = 60
        /**
         * Integer division gives 16 ms, the minimum gap requestRender keeps between redraw
         * messages.
         */
        private const val MAX_DELAY_TIME = 1000 / MAX_FRAME_RATE
    }

    /**
     * Random per instance, so each view gets its own entry in SurfaceViewControl's map.
     */
    private val mKey: String = UUID.randomUUID().toString()
    private val mRenderHandler: RenderHandler = RenderHandler()
    private var mRenderEnabled = true
    private var mLastReRenderTime: Long = 0L
    private var mRenderTask: Runnable? = null

    init {
        initView()
    }

    private fun scheduleMessage(msgId: Int, delayTime: Long) {
        // Removing a pending message first collapses repeated requests into a single redraw.
        if (mRenderHandler.hasMessages(msgId)) {
            mRenderHandler.removeMessages(msgId)
        }
        if (delayTime == 0L) {
            mRenderHandler.sendEmptyMessage(msgId)
        } else {
            mRenderHandler.sendEmptyMessageDelayed(msgId, delayTime)
        }
    }

    private fun initView() {
        isOpaque = false
        surfaceTextureListener = this
    }

    abstract fun drawContent(canvas: Canvas)

    /**
     * Synchronized because pool threads call this, so one frame per view is drawn at a time.
     * lockCanvas yields null when no surface is available, and then nothing is drawn. Exceptions
     * are dropped, and a locked canvas is still posted in finally.
     */
    @Synchronized
    fun drawFrame() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            canvas?.let {
                // CLEAR wipes the previous frame so drawContent starts from a transparent buffer.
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
        // registerView returns true only for a new key, so an already registered view is not
        // redrawn again here.
        if (SurfaceViewControl.INSTANCE.registerView(mKey, this)) {
            requestRender()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SurfaceViewControl.INSTANCE.unregisterView(mKey)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surface.setDefaultBufferSize(width, height)
        requestRender()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        requestRender()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true lets the TextureView release the SurfaceTexture.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            if (SurfaceViewControl.INSTANCE.registerView(mKey, this)) {
                requestRender()
            }
        } else {
            // Losing focus unregisters the view, so queued or later redraws for its key are
            // skipped until focus returns.
            SurfaceViewControl.INSTANCE.unregisterView(mKey)
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        // On API 24 and later the drawable is dropped without reaching the TextureView
        // implementation. Below that, only non-null drawables are passed on.
        if (Build.VERSION.SDK_INT < 24) {
            if (background != null) super.setBackgroundDrawable(background)
        }
    }

    fun requestRender() {
        if (mRenderEnabled) {
            // Example: a last redraw 5 ms ago gives a delay of 11 ms, while 20 ms ago sends the
            // message at once.
            val dt = System.currentTimeMillis() - mLastReRenderTime
            if (dt > MAX_DELAY_TIME) {
                scheduleMessage(MSG_REDRAW, 0)
            } else {
                val delayTime = MAX_DELAY_TIME - dt
                scheduleMessage(MSG_REDRAW, delayTime)
            }
        }
    }

    private inner class RenderHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_REDRAW -> {
                    // Stamped when the message is handled on the main thread, before the pool has
                    // drawn the frame.
                    mLastReRenderTime = System.currentTimeMillis()
                    SurfaceViewControl.INSTANCE.redrawView(mKey)
                }
                MSG_RUN_AND_REDRAW -> {
                    mLastReRenderTime = System.currentTimeMillis()
                    SurfaceViewControl.INSTANCE.runAndRedraw(mKey, mRenderTask!!)
                }
            }
        }
    }
}

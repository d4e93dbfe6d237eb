/*
 * An image view that reports to its listener, passing the set NativeAd, each time it is attached
 * to a window, but at most once per second on the elapsed-realtime clock. notifyClick resets that
 * clock so the next attach reports at once. The listener must be set before attachment for
 * anything to be reported.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AdImageView extends AppCompatImageView {
    private long lastShowTime;
    private AdAttachListener callback;
    private NativeAd nativeAd;
    private boolean detached = true;

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (callback != null) {
            // Example: attached at 5000 ms and again at 5600 ms, only the first reports since the
            // gap is 600; a third attach at 6100 ms reports again.
            if (SystemClock.elapsedRealtime() - lastShowTime > 1000) {
                lastShowTime = SystemClock.elapsedRealtime();
                callback.onAdAttached(nativeAd);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    public void setCallback(AdAttachListener callback) {
        this.callback = callback;
    }

    public void setPromptApp(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    // After a click the next app takes this place at once: its attach is reported without the wait.
    public void notifyClick() {
        lastShowTime = 0;
    }

    interface AdAttachListener {
        void onAdAttached(NativeAd nativeAd);
    }
}

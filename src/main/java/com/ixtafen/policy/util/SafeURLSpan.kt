package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.text.style.URLSpan
import android.view.View

/**
 * A link span whose click does nothing when no activity takes the link, instead of crashing.
 */
class SafeURLSpan(url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        try {
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}

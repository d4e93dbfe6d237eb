package com.ixtafen.policy.callback

import android.view.View

/**
 * Told of a click; returns true when the dialog may close.
 */
interface ClickCallback {
    fun onClick(view: View?): Boolean
}

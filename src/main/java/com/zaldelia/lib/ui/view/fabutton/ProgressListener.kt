/*
 * Single-method callback that receives a float progress value.
 */
package com.zaldelia.lib.ui.view.fabutton

interface ProgressListener {
    fun onProgress(progress: Float)
}

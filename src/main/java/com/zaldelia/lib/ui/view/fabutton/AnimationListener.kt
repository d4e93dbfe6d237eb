package com.zaldelia.lib.ui.view.fabutton

/**
 * onProgress has an empty default body, so implementers may skip it.
 */
interface AnimationListener {
    /**
     * 在动画进行间的进度回调
     *
     * @param progress 当前的进度进度范围0~1
     */
    fun onProgress(progress: Float) {}
}

/*
 * Null-tolerant bitmap helpers: recycleAll skips null or already-recycled entries, so passing the
 * same bitmap twice recycles it once.
 */
package com.zaldelia.utils

import android.graphics.Bitmap

object BitmapRecycler {

    /**
     * 判断 bitmap 是否可用：非空且未被回收。
     */
    fun isValid(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled

    /**
     * 回收所有传入的 bitmap：仅在非空且未被回收时才真正回收。
     */
    fun recycleAll(vararg bitmaps: Bitmap?) {
        bitmaps.forEach { if (isValid(it)) it?.recycle() }
    }
}

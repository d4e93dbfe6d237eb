/*
 * Holds bitmaps in one LruCache kept in the companion, so every instance shares it, with entries
 * weighed by byte count; put never replaces an existing entry.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.util.LruCache

/**
 * 图像内存缓存。
 */
class BitmapMemoryCache {

    companion object {
        /** 虚拟机可用的最大内存 */
        private val maxMemory = Runtime.getRuntime().maxMemory().toInt()

        /**
         * With a 256 MiB maximum heap, the limit is 32 MiB of bitmap bytes.
         */
        private val cache = LruSizeCache(maxMemory / 8)
    }

    fun get(key: String): Bitmap? {
        return cache[key]
    }

    fun put(key: String, bitmap: Bitmap) {
        if (get(key) == null) {
            cache.put(key, bitmap)
        }
    }

    /**
     * 根据 Bitmap 占用内存的大小来计算硬容量的上限
     */
    class LruSizeCache(
        maxSize: Int
    ) : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }
    }
}

/*
 * Static facade that forwards bitmap validity checks and bulk recycling to the shared
 * BitmapRecycler.INSTANCE.
 */
package com.zaldelia.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static boolean isValid(Bitmap bitmap) {
        return BitmapRecycler.INSTANCE.isValid(bitmap);
    }

    /**
     * 批量回收多个 Bitmap。
     *
     * @param bitmaps 需要回收的 Bitmap 列表
     */
    public static void recycleAll(Bitmap... bitmaps) {
        BitmapRecycler.INSTANCE.recycleAll(bitmaps);
    }
}

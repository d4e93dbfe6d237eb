/*
 * Replaces the alpha byte of a packed ARGB int while keeping its RGB bytes.
 */
package com.zaldelia.utils;

public class ColorUtils {

    /**
     * 为颜色设置透明度（保留原始RGB值，仅调整Alpha通道）。
     *
     * @param color 原始颜色（其Alpha通道被忽略）。
     * @param alpha 透明度值，范围0~255（0=完全透明，255=完全不透明），超出范围时截断。
     * @return 带新Alpha的颜色值。
     */
    public static int withAlpha(int color, int alpha) {
        // 提取RGB分量
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        // For example withAlpha(0xFF336699, 128) gives 0x80336699, and alpha 300 is clamped to
        // 255, giving 0xFF336699.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }

        // 合并Alpha和RGB，生成带透明度的颜色
        return (alpha << 24) | (red << 16) | (green << 8) | blue & 0x00FFFFFF; // 保留RGB，覆盖Alpha
    }
}

package com.zaldelia.utils;

import java.util.Hashtable;
import java.util.Map;

/**
 * 点击事件工具类。
 * <p>
 * 提供两种防抖机制：
 * <ul>
 *     <li>{@link #isFastClick(int)} — 简单的全局防连点（适用于所有按钮）</li>
 *     <li>{@link #isRepeated(int, long)} — 基于 key 和时间间隔的防重复（精确控制）</li>
 * </ul>
 * </p>
 *
 */
public class ClickUtils {

    /**
     * 简单防抖用的上一次点击时间
     */
    private static long lastClickTime;

    /**
     * 按 key 存储上一次回调时间的 Map，用于 {@link #isRepeated} 方法
     */
    private static Map<Integer, Long> lastCallTimes = new Hashtable<>();

    /**
     * 判断指定 key 的事件是否在 intervalMs 间隔内重复。
     *
     * @param key       唯一标识（如按钮 ID）
     * @param intervalMs 最小间隔（毫秒），小于此值视为重复
     * @return {@code true} 表示重复事件，应忽略；{@code false} 表示正常事件
     */
    public static boolean isRepeated(int key, long intervalMs) {
        // 检查该 key 是否存在上一次调用时间
        boolean isRepeated = lastCallTimes.containsKey(key)
                && Math.abs(System.currentTimeMillis() - lastCallTimes.get(key)) < intervalMs;
        // 更新该 key 的调用时间
        lastCallTimes.put(key, System.currentTimeMillis());
        // The time is stored even for a repeated call. So if calls keep arriving closer than
        // intervalMs apart, every one of them is reported as repeated.
        return isRepeated;
    }

    /**
     * 全局防连点检测（≥150ms 视为正常点击）。
     * <p>
     * 所有 key 共用一个时间戳，适用于不需要区分按钮的场景。
     * </p>
     *
     * @param key 当前未使用
     * @return {@code true} 表示快速连点，应忽略；{@code false} 表示正常点击
     */
    public static boolean isFastClick(int key) {
        boolean isFastClick;
        // Math.abs also treats a clock moved back by less than 150 ms as a fast click.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 150) {
            isFastClick = true;
        } else {
            // Only accepted clicks move the timestamp. For example, taps at 0, 100 and 200 ms
            // return false, true and false.
            lastClickTime = System.currentTimeMillis();
            isFastClick = false;
        }
        return isFastClick;
    }
}

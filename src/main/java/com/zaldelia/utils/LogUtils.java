package com.zaldelia.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * 日志工具类。
 * <p>
 * 可统一开启/关闭调试日志。
 * </p>
 *
 */
public class LogUtils {

    /** 日志开关，默认开启。可调用 {@link #setEnabled(boolean)} 关闭 */
    private static boolean enabled = true;

    /**
     * 输出调试日志。
     *
     * @param tag 日志标签（同时用作日志消息前缀）
     * @param arg 可变参数，附加输出的日志内容
     */
    public static void log(String tag, Object... arg){
        if (enabled) {
            // Logs at error level. The tag is repeated in the message after the dashes, and the
            // arguments print as [a, b].
            Log.e(tag, "------------" + tag + "  " + Arrays.toString(arg));
        }
    }

    /**
     * 设置日志全局开关。
     *
     * @param isOpen {@code true} 开启日志，{@code false} 关闭日志
     */
    public static void setEnabled(boolean isOpen){
        enabled = isOpen;
    }
}

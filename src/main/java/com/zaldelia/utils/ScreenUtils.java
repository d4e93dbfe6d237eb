package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕工具类。
 * <p>
 * 提供屏幕密度和平板判断等屏幕相关方法。
 * 需在使用前调用 {@link #init(Context)} 初始化应用上下文。
 * </p>
 *
 */
public class ScreenUtils {
    /** 应用上下文（Application Context），使用时需调用 {@link #init(Context)} 初始化 */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /** 当前设备是否为平板（基于屏幕大小判断：≥ LARGE 为平板） */
    private static boolean tablet;

    /**
     * 将 dp 单位值转换为 px 像素值。
     * <p>计算公式：{@code px = dp * density + 0.5}。</p>
     *
     * @param dp dp 单位的值
     * @return 对应的 px 像素值
     */
    public static float dp2px(final float dp) {
        // The added 0.5 makes a later cast to int round instead of truncate. For example, 10 dp at
        // density 1.5 gives 15.5, which casts to 15.
        return dp * getDensity() + 0.5f;
    }

    /**
     * 初始化应用上下文，并判断是否为平板。
     * <p>使用 Application Context。</p>
     */
    public static void init(Context context){
        appContext = context.getApplicationContext();
        // Masking keeps only the size bits, so both large and xlarge screens count as tablet.
        boolean isLarge = (appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // The result is fixed at init and not refreshed when the configuration changes.
        tablet = isLarge;
    }

    /** 获取屏幕密度（displayMetrics.density）。常见值：1.0 = 中密度(160dpi)，1.5 = 高密度(240dpi)，2.0 = 超高密度(320dpi) */
    public static float getDensity(){
        // Reads the density on every call, so init must run first.
        return appContext.getResources().getDisplayMetrics().density;
    }

    /** 判断当前设备是否为平板（屏幕尺寸 ≥ large） */
    public static boolean isTablet(){
        return tablet;
    }
}

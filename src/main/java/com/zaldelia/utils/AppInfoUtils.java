package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 应用信息工具类。
 * <p>
 * 提供 App 版本名、包名版本查询、厂商获取、系统版本获取等静态方法。
 * 需在使用前调用 {@link #init(Context)} 初始化应用上下文。
 * </p>
 *
 */
public class AppInfoUtils {

    /** 应用上下文（Application Context），使用时需调用 {@link #init(Context)} 初始化 */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /** 获取当前应用的版本名（versionName） */
    public static String getAppVersion() {
        // Throws NullPointerException if init has not been called, because appContext is still
        // null.
        return getVersionName(appContext.getPackageName());
    }

    /** 获取设备制造商名称（Build.MANUFACTURER） */
    public static String getManufacturer(){
        return Build.MANUFACTURER;
    }

    /**
     * 查询指定包名的版本名。
     *
     * @param pkgName 包名
     * @return 对应包的 versionName，查询失败时返回空字符串
     */
    public static String getVersionName(String pkgName) {
        String version = "";
        try {
            // Any exception, such as an unknown package name, is swallowed and leaves the empty
            // string as the result.
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                version = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return version;
    }

    /** 获取操作系统版本号（Build.VERSION.RELEASE） */
    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 初始化应用上下文。
     * <p>使用 Application Context。</p>
     */
    public static void init(Context context) {
        // Only the application context is kept, so the static field does not hold on to an
        // Activity.
        appContext = context.getApplicationContext();
    }
}

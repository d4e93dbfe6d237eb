package com.zaldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences 工具类。
 * <p>
 * 以静态方法形式封装 Android SharedPreferences 的 put/get 操作，
 * 自动根据数据类型（String / Integer / Boolean / Float / Long）分发到对应的读取/写入方法。
 * </p>
 *
 * @see SharedPreferences
 */
public class SpUtils {

    /**
     * 读取 SharedPreferences 中的值。
     *
     * @param context      上下文
     * @param name         SP 文件名
     * @param key          键名
     * @param defaultValue 默认值，用于推断返回类型
     * @return 读取到的值，类型与 defaultValue 一致；不支持的类型返回 null
     */
    public static Object get(Context context, String name, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The runtime type of defaultValue picks the getter. If the stored value has a different
        // type, SharedPreferences throws ClassCastException.
        if (defaultValue instanceof String) {
            String str = (String) defaultValue;
            // An empty default reads back as "". A null default is not a String, so it falls
            // through and the method returns null.
            if (TextUtils.isEmpty(str)) {
                return sharedPreferences.getString(key, "");
            }
            return sharedPreferences.getString(key, str);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    /**
     * 向 SharedPreferences 写入值。
     *
     * @param context 上下文
     * @param name    SP 文件名
     * @param key     键名
     * @param value   要写入的值，支持 String / Integer / Boolean / Float / Long，其他类型以 toString() 写入
     * @return 是否写入成功
     */
    public static boolean put(Context context, String name, String key, Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // A null value matches no instanceof branch and reaches value.toString(), which throws
        // NullPointerException.
        if (value instanceof String) {
            String str = (String) value;
            if (TextUtils.isEmpty(str)) {
                edit.putString(key, "");
            } else {
                edit.putString(key, str);
            }
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            // Other types, such as Double, are stored as their toString text. They can then only
            // be read back by get with a String default.
            edit.putString(key, value.toString());
        }
        // commit writes synchronously and returns false if the write to disk failed.
        return edit.commit();
    }

}

/*
 * Write-through cache over the private SharedPreferences file "ab-test". Each put updates an
 * in-memory map at once, then commits to disk on a single background thread, so writes reach disk
 * in call order. Each get serves from the map, and on a miss reads the prefs and caches the
 * result. init must run before any get and before a put's background write, because prefs starts
 * null.
 */
package com.ixtafen.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PrefsCache {
    /**
     * Keys share one map whatever their type, so reading a key with another type's getter than its
     * stored one throws ClassCastException in the cast.
     */
    private static final Map<String, Object> memoryCache = new HashMap<>();
    private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    private static SharedPreferences prefs;

    /**
     * A null value removes the entry, so the next get falls back to the prefs.
     */
    private static void cacheValue(String key, Object value) {
        if (value != null) {
            memoryCache.put(key, value);
        } else {
            memoryCache.remove(key);
        }
    }

    public static void putInt(String key, int value) {
        cacheValue(key, value);
        runAsync(() -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        });
    }

    public static void putLong(String key, long value) {
        cacheValue(key, value);
        runAsync(() -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        });
    }

    public static void putString(String key, String value) {
        cacheValue(key, value);
        runAsync(() -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        });
    }

    private static Object getCachedValue(String key) {
        return memoryCache.get(key);
    }

    /**
     * The default read on a miss is cached: a first getLong("k", 5) with nothing stored returns 5,
     * and a later getLong("k", 9) still returns 5 until a put.
     */
    public static long getLong(String key, long defValue) {
        Object value = getCachedValue(key);
        if (value == null) {
            value = prefs.getLong(key, defValue);
            cacheValue(key, value);
        }
        return (Long) value;
    }

    public static int getInt(String key, int defValue) {
        Object value = getCachedValue(key);
        if (value == null) {
            value = prefs.getInt(key, defValue);
            cacheValue(key, value);
        }
        return (Integer) value;
    }

    public static String getString(String key, String defValue) {
        Object value = getCachedValue(key);
        if (value == null) {
            value = prefs.getString(key, defValue);
            cacheValue(key, value);
        }
        // A missing string with a null default is never cached, so each such call reads the prefs
        // again.
        return value == null? null : (String) value;
    }

    /**
     * The single-thread executor runs commits one at a time in submission order, off the caller's
     * thread.
     */
    private static void runAsync(Runnable runnable) {
        writeExecutor.execute(runnable);
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("ab-test", Context.MODE_PRIVATE);
    }
}

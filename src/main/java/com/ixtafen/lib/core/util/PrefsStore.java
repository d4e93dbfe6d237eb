/*
 * Keeps key-value settings in SharedPreferences files behind an in-memory map, one PrefsStore per
 * file. The static accessors all go through the default store that init creates on "ixtafen-sdk",
 * so init must run before any of them; other files are reached through getDefault or getNamed,
 * which share one registry keyed by file name. A read returns the cached value if present,
 * otherwise reads the file and caches the result; a write updates the cache first and then calls
 * apply.
 */
package com.ixtafen.lib.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtafen.lib.core.IxtafenSdk2;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached SharedPreferences wrapper with asynchronous writes and per-name stores.
 */
public class PrefsStore {
  private static PrefsStore instance;
  /**
   * Registry of stores by full file name; the store made by init is kept in instance, not here, so
   * getNamed(context, "sdk") builds a second PrefsStore with its own cache over the same file.
   */
  private static final Map<String, PrefsStore> instances = new HashMap<>();
  /**
   * Holds boxed values; a null is never stored, so a miss and a stored null look the same.
   */
  private final Map<String, Object> cache = new HashMap<>();
  private final SharedPreferences prefs;

  public PrefsStore(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  /**
   * Initializes the default shared store.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new PrefsStore(context.getSharedPreferences("ixtafen-sdk", Context.MODE_PRIVATE));
    }
  }

  /**
   * The file depends on the stats suffix at call time, so a changed suffix selects a different
   * file and store.
   */
  public static PrefsStore getDefault(Context context) {
    // Store names get an "ixtafen-" prefix, so a suffix "a" opens the file "ixtafen-a".
    String key = "ixtafen-" + IxtafenSdk2.getStats().getPrefsSuffix();
    return getOrCreate(context, key);
  }

  public static PrefsStore getNamed(Context context, String name) {
    String finalName = "ixtafen-" + name;
    return getOrCreate(context, finalName);
  }

  /**
   * The context is used only the first time a key is seen; later calls return the stored instance
   * whatever context is passed.
   */
  public static PrefsStore getOrCreate(Context context, String key) {
    if (instances.containsKey(key)) {
      return instances.get(key);
    } else {
      PrefsStore store = new PrefsStore(context.getSharedPreferences(key, Context.MODE_PRIVATE));
      instances.put(key, store);
      return store;
    }
  }

  /**
   * Returns the in-memory cached value for a key, or null.
   */
  private Object getCached(String key) {
    return cache.get(key);
  }

  private void cacheValue(String key, Object value) {
    if (value != null) {
      cache.put(key, value);
    } else {
      cache.remove(key);
    }
  }

  /**
   * Hands work to SdkExecutor, which runs it inline when already on an SDK worker thread.
   */
  private static void runOnWorker(Runnable runnable) {
    SdkExecutor.execute(runnable);
  }

  /**
   * Checks SharedPreferences, not the cache.
   */
  public static boolean contains(String key) {
    // Only the default file created by init is consulted.
    return instance.hasKey(key);
  }

  public boolean hasKey(String key) {
    return prefs.contains(key);
  }

  public static void putInt(String key, int value) {
    instance.writeInt(key, value);
  }

  public static int getInt(String key, int defaultValue) {
    return instance.readInt(key, defaultValue);
  }

  public static void putLong(String key, long value) {
    instance.writeLong(key, value);
  }

  public static long getLong(String key, long defaultValue) {
    return instance.readLong(key, defaultValue);
  }

  public static void putFloat(String key, float value) {
    instance.cacheValue(key, value);
    instance.prefs.edit().putFloat(key, value).apply();
  }

  public static float getFloat(String key, float defaultValue) {
    Object value = instance.getCached(key);
    if (value == null) {
      value = instance.prefs.getFloat(key, defaultValue);
      instance.cacheValue(key, value);
    }
    return (float) value;
  }

  public static void putBoolean(String key, boolean value) {
    instance.writeBoolean(key, value);
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return instance.readBoolean(key, defaultValue);
  }

  public static void putString(String key, String value) {
    instance.writeString(key, value);
  }

  public static String getString(String key, String defaultValue) {
    return instance.readString(key, defaultValue);
  }

  public boolean readBoolean(String key, boolean defaultValue) {
    Object value = getCached(key);
    if (value == null) {
      value = prefs.getBoolean(key, defaultValue);
      cacheValue(key, value);
    }
    return (Boolean) value;
  }

  public void writeBoolean(String key, boolean value) {
    // The cache is updated before the write, so reads see the new value at once.
    cacheValue(key, value);
    // apply updates SharedPreferences in memory at once and writes to disk in call order.
    prefs.edit().putBoolean(key, value).apply();
  }

  /**
   * commit writes synchronously and reports success; the cache is not touched here, so any cached
   * value for the key stays as it was.
   */
  private void commitBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value).commit();
  }

  /**
   * On a miss the value read, which may be the default, is cached: getInt("k", 5) on a missing key
   * caches 5, so a later getInt("k", 7) returns 5 until the key is written.
   */
  public int readInt(String key, int defaultValue) {
    Object value = getCached(key);
    if (value == null) {
      value = prefs.getInt(key, defaultValue);
      cacheValue(key, value);
    }
    // The cast unboxes the cached Object; if the same key was cached with another type, for
    // example through writeLong, it throws ClassCastException.
    return (int) value;
  }

  public void writeInt(String key, int value) {
    cacheValue(key, value);
    prefs.edit().putInt(key, value).apply();
  }

  private void commitInt(String key, int value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value).commit();
  }

  public long readLong(String key, long defaultValue) {
    Object value = getCached(key);
    if (value == null) {
      value = prefs.getLong(key, defaultValue);
      cacheValue(key, value);
    }
    return (long) value;
  }

  public void writeLong(String key, long value) {
    cacheValue(key, value);
    prefs.edit().putLong(key, value).apply();
  }

  private void commitLong(String key, long value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value).commit();
  }

  /**
   * A missing key with a null default caches nothing, since cacheValue drops nulls, so each such
   * read goes back to SharedPreferences.
   */
  public String readString(String key, String defaultValue) {
    Object value = getCached(key);
    if (value == null) {
      value = prefs.getString(key, defaultValue);
      cacheValue(key, value);
    }
    return value != null ? (String) value : null;
  }

  public void writeString(String key, String value) {
    cacheValue(key, value);
    prefs.edit().putString(key, value).apply();
  }

  private void commitString(String key, String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value).commit();
  }

}

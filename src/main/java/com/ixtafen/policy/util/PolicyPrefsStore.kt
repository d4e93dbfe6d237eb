/*
 * Gives static access to the private "ew_policy" preferences file. Each call builds a fresh
 * PolicyPrefs wrapper, and the put helpers save with apply(), which writes to disk asynchronously.
 */
package com.ixtafen.policy.util

import android.content.Context

internal object PolicyPrefsStore {
    /**
     * Not private, because the inline helpers below expand at their call sites and must still
     * reach it.
     */
    inline val Context.policyPrefs: PolicyPrefs get() = PolicyPrefs(getSharedPreferences("ew_policy", Context.MODE_PRIVATE))

    fun getPrefs(context: Context): PolicyPrefs = context.policyPrefs

    inline fun putInt(context: Context, key: String, value: Int) =
            context.policyPrefs.edit().putInt(key, value).apply()

    inline fun putLong(context: Context, key: String, value: Long) =
            context.policyPrefs.edit().putLong(key, value).apply()

    inline fun getLong(context: Context, key: String, default: Long) =
            context.policyPrefs.getLong(key, default)

    inline fun putBoolean(context: Context, key: String, value: Boolean) =
            context.policyPrefs.edit().putBoolean(key, value).apply()

}

/*
 * Wraps the private ew_analytics SharedPreferences file in a new PrefsStore on each call.
 */
package com.ixtafen.remote_config.prefs

import android.content.Context

internal object PrefsProvider {
    fun getPrefs(context: Context): PrefsStore {
        val instance = context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE)
        return PrefsStore(instance)
    }
}

/*
 * Stores pool values in SharedPreferences behind a HashMap cache, so values already written or
 * read are served without touching preferences. The companion appContext is shared by every
 * instance; while it is null, reads find only cached values and writes stay in memory.
 */
package app.tracking.pool

import android.content.Context
import android.content.SharedPreferences

class PersistentStatusPool(private val tag: String) : EventTracker() {
    private val cache = HashMap<String, Any>()
    // Each pool keeps its values in the preferences file named by its tag, once a context is known.
    private val prefs: SharedPreferences?
        get() = appContext?.getSharedPreferences(tag, Context.MODE_PRIVATE)

    companion object {
        @JvmStatic
        var appContext: Context? = null
    }


    /**
     *
     * 1. 如果该值是通过putValue修改的, 则应该在cache里
     * 2. 否则从preference中加载，并放入cache
     */
    override fun getValue(key: String): Any? {

        var ret = cache[key]
        if (ret != null) return ret

        if (prefs == null) return null

        if (prefs!!.contains(key)) {
            ret = prefs!!.all[key]
            if (ret != null) {
                cache[key] = ret
            }
        }
        return ret
    }

    /**
     * 1. put进去的值全部都缓存，如果值变了，需要更新cache
     * 2. 如果prefs不为null，则将值写入到prefs中
     */
    override fun <T> putValue(key: String, value: T) {
        cache[key] = value as Any
        if (prefs != null) {
            val editor = prefs!!.edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is String -> editor.putString(key, value)
                else -> editor.putString(key, value.toString())
            }

            // apply writes in the background, but the cache already holds the value, so reads see
            // it at once.
            editor.apply()
        }
    }
}

/*
 * Keeps values in a plain HashMap for the life of the instance; the indexed setter stores booleans
 * through the change-checking putBoolean.
 */
package app.tracking.pool

class MemoryStatusPool : EventTracker() {

    private val map = HashMap<String, Any>()

    override fun getValue(key: String): Any? {
        return map[key]
    }

    override fun <T> putValue(key: String, value: T) {
        map[key] = value as Any
    }

    operator fun set(key: String, value: Boolean) = putBoolean(key, value)

    fun getFilterResult(key: String): Boolean? = getBoolean(key)
}

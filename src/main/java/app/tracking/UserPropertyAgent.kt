/*
 * Presents three pools as one: reads try the in-memory pool, then the daily pool, then the
 * persistent pool, while putValue writes only to the persistent pool. At start it stores language,
 * region, platform and today's date in memory, then subscribes as a status listener so that any
 * InstallDate change refreshes the day count held in memory. Because memory is read first, a key
 * also present there keeps reading the memory value after a put.
 */
package app.tracking

import event.EventSink
import app.tracking.pool.EventTracker
import app.tracking.pool.MemoryStatusPool
import app.tracking.pool.PersistentStatusPool
import util.date.DateUtils
import java.util.Date
import java.util.Locale

object UserPropertyAgent : EventTracker(), EventSink {

    private val memoryPool: EventTracker
    private val persistentPool: EventTracker


    private val dailyPool: EventTracker

    init {
        memoryPool = MemoryStatusPool()

        persistentPool = PersistentStatusPool("ew_status_pool")

        dailyPool = PersistentStatusPool("ew_daily_status_pool")

        memoryPool.putString("language", Locale.getDefault().language)

        memoryPool.putString("region", Locale.getDefault().country)

        memoryPool.putString("platform", "android")

        memoryPool.putString("date", DateUtils.format2(Date()))

        ListenerRegistry.getStatusListeners().add(this)
    }

    override fun onEvent(key: String, newValue: Any, oldValue: Any?, statusPool: EventTracker?) {

        if (key == "InstallDate") {
            // A value that parse2 cannot turn into a date leaves days unchanged.
            val installDate = DateUtils.parse2(newValue.toString()) ?: return

            val day = DateUtils.daysBetween(installDate!!, Date())

            memoryPool.putInt("days", day)
        }
    }


    override fun getValue(key: String): Any? {
        var ret: Any? = memoryPool.getValue(key)

        if (ret == null) {
            ret = dailyPool.getValue(key)
        }

        if (ret == null) {
            ret = persistentPool.getValue(key)
        }

        return ret
    }

    override fun <T> putValue(key: String, value: T) {
        persistentPool.putValue(key, value)
    }
}

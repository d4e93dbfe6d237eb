/*
 * Provides date helpers that use the default time zone and locale: day counts, and yyyy-MM-dd
 * formatting and parsing.
 */
package util.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object DateUtils {

    fun daysBetween(startDate: Date, endDate: Date): Int {
        // Counts both ends, so the same day gives 1 and Jan 1 to Jan 3 gives 3.
        return toEpochDay(endDate.time) - toEpochDay(startDate.time) + 1
    }

    fun format2(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    }

    /**
     * Uses the raw offset, so daylight saving time is not applied.
     */
    fun toEpochDay(millis: Long) = ((millis + TimeZone.getDefault().rawOffset) / (24 * 60 * 60 * 1000)).toInt()
    fun parse2(dateText: String): Date? {
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateText)
        } catch (ignore: Exception) {
            return null
        }
    }
}

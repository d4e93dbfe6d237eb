/*
 * Decides whether a date is a holiday, first from a day-of-month bit mask and then from a string
 * held in remote config.
 */
package com.ixtafen.policy.util

import com.ixtafen.config.EwConfigSDK
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object HolidayChecker {
    // Bit n set marks day n of the month as a holiday
    private var holidayMask = 0L

    fun isHoliday(calendar: Calendar): Boolean {
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        if ((holidayMask and (1L shl day)) != 0L) {
            return true
        }
        val holidays = EwConfigSDK.umengSource.getStringValue("ewHolidays", "[]")
        val date = SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.time)
        // This is a plain substring test, so the yyyyMMdd text matches wherever it appears in the
        // stored string, not only as a whole list entry.
        return holidays.contains(date)
    }
}

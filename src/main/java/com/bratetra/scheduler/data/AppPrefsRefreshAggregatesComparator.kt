/*
 * Orders daily stats ascending by day index, casting each compared value to AppPrefs.DailyStats.
 */
package com.bratetra.scheduler.data

@Suppress("unused")
class AppPrefsRefreshAggregatesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as AppPrefs.DailyStats).dayIndex, (b as AppPrefs.DailyStats).dayIndex)
}

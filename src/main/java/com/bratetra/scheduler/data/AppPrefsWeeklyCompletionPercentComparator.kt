package com.bratetra.scheduler.data

@Suppress("unused")
class AppPrefsWeeklyCompletionPercentComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as AppPrefs.DailyStats).dayIndex, (b as AppPrefs.DailyStats).dayIndex)
}

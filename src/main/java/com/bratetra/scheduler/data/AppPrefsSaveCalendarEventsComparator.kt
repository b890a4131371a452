/*
 * Orders calendar events ascending by event time, earliest first.
 */
package com.bratetra.scheduler.data

@Suppress("unused")
class AppPrefsSaveCalendarEventsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as CalendarEvent).eventAtMillis, (b as CalendarEvent).eventAtMillis)
}

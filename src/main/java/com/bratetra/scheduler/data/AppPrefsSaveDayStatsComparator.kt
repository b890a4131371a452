/*
 * Orders raw day JSON objects ascending by dayIndex; a missing dayIndex sorts as 0.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

@Suppress("unused")
class AppPrefsSaveDayStatsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as JSONObject).optInt("dayIndex", 0), (b as JSONObject).optInt("dayIndex", 0))
}

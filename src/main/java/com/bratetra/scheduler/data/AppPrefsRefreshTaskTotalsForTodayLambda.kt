/*
 * Writes the given task total, then sets the completed count to the length of completedTaskKeys,
 * capped at that total; a missing array counts as zero.
 */
package com.bratetra.scheduler.data

import org.json.JSONArray
import org.json.JSONObject

internal class AppPrefsRefreshTaskTotalsForTodayLambda(private val totalTaskCount: Int) : (JSONObject) -> Unit {
    override fun invoke(day: JSONObject) {
        day.put("taskTotal", totalTaskCount)
        val completedArray = day.optJSONArray("completedTaskKeys") ?: JSONArray()
        // Example: 5 stored keys against a total of 4 give a taskCompleted of 4.
        day.put("taskCompleted", completedArray.length().coerceAtMost(totalTaskCount))
    }
}

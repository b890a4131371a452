/*
 * Adds or removes one task's completion key, stored as blockId and task joined by a pipe, in a
 * day's JSON record. It then refreshes the completed count and marks the routine complete once
 * completion reaches 80 percent.
 */
package com.bratetra.scheduler.data

import org.json.JSONArray
import org.json.JSONObject

internal class AppPrefsSetTaskCompletedTodayLambda(
    private val blockId: String,
    private val task: String,
    private val completed: Boolean,
    private val totalTaskCount: Int
) : (JSONObject) -> Unit {

    override fun invoke(day: JSONObject) {
        val taskKey = "$blockId|$task"
        val keys = day.optJSONArray("completedTaskKeys") ?: JSONArray()
        val filtered = JSONArray()
        var found = false

        // Rebuilds the array; when uncompleting, every copy of the key is dropped, and when
        // completing, any existing copies are kept.
        for (index in 0 until keys.length()) {
            val value = keys.optString(index)
            if (value == taskKey) {
                found = true
                if (completed) {
                    filtered.put(value)
                }
            } else {
                filtered.put(value)
            }
        }

        // The key is appended only if it is absent, so completing a task twice adds no second key.
        if (completed && !found) {
            filtered.put(taskKey)
        }

        day.put("completedTaskKeys", filtered)
        day.put("taskCompleted", filtered.length())

        // A total of zero or less leaves any stored total in place.
        if (totalTaskCount > 0) {
            day.put("taskTotal", totalTaskCount)
        }

        val currentTotal = day.optInt("taskTotal", 0)
        val currentCompleted = day.optInt("taskCompleted", 0)
        // Example: 4 of 5 tasks is 80 percent and sets the flag. The flag is never cleared here.
        if (currentTotal > 0 && currentCompleted * 100f / currentTotal >= 80f) {
            day.put("routineCompleted", true)
        }
    }
}

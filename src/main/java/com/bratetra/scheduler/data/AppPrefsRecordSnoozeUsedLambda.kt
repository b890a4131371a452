/*
 * Increments a day's snooze count, treating a missing or non-numeric value as zero.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

@Suppress("unused")
internal object AppPrefsRecordSnoozeUsedLambda : (JSONObject) -> Unit {
    override fun invoke(day: JSONObject) {
        day.put("snoozeCount", day.optInt("snoozeCount", 0) + 1)
    }
}

/*
 * Marks a day's JSON record as having started its alarm and stores the given start time in
 * milliseconds.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

@Suppress("unused")
internal class AppPrefsRecordAlarmStartedLambda(private val startMillis: Long) : (JSONObject) -> Unit {
    override fun invoke(day: JSONObject) {
        day.put("alarmStarted", true)
        day.put("alarmStartMs", startMillis)
    }
}

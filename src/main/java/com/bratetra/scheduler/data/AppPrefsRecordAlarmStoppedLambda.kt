/*
 * Records an alarm stop on a day's JSON record: the stop time, plus flags for a response of 10
 * seconds or less and a wake deviation of 5 or less.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

@Suppress("unused")
internal class AppPrefsRecordAlarmStoppedLambda(
    private val stopMillis: Long,
    private val responseSeconds: Int,
    private val wakeDeviation: Int
) : (JSONObject) -> Unit {
    override fun invoke(day: JSONObject) {
        day.put("alarmStopMs", stopMillis)
        day.put("wakeSniper", responseSeconds <= 10)
        day.put("wakeOnTime", wakeDeviation <= 5)
        // This also sets alarmStarted, so a stop recorded without a start still counts as started.
        day.put("alarmStarted", true)
    }
}

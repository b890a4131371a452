/*
 * Stores a bedtime check-in deviation under both the bedtime and sleep keys, and counts a
 * deviation of 15 or less as on time.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

@Suppress("unused")
internal class AppPrefsRecordBedtimeCheckinLambda(private val deviation: Int) : (JSONObject) -> Unit {
    override fun invoke(day: JSONObject) {
        day.put("bedtimeDeviation", deviation)
        day.put("bedtimeOnTime", deviation <= 15)
        day.put("sleepDeviation", deviation)
    }
}

/*
 * Sets routineCompleted to true on a day's JSON record, overwriting any earlier value.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

@Suppress("unused")
internal object AppPrefsRecordRoutineCompletedLambda : (JSONObject) -> Unit {
    override fun invoke(day: JSONObject) {
        day.put("routineCompleted", true)
    }
}

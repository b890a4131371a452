/*
 * Flags a day's JSON record as one on which the app was opened.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

@Suppress("unused")
internal object AppPrefsRecordAppOpenLambda : (JSONObject) -> Unit {
    override fun invoke(day: JSONObject) {
        day.put("appOpened", true)
    }
}

/*
 * Holds a calendar event with optional alarm settings and converts it to and from JSON. fromJson
 * returns null when the id is blank or the event time is missing or not positive, and it clamps or
 * sanitizes the alarm fields.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

data class CalendarEvent(
    val id: String,
    val title: String,
    val eventAtMillis: Long,
    val alarmEnabled: Boolean,
    val alarmPolicy: String,
    val alarmOffsetMinutes: Int,
    val alarmId: Int? = null
) {
    /**
     * Example: an offset of 30 minutes moves the trigger 30 × 60000 = 1,800,000 ms before the
     * event.
     */
    fun alarmTriggerMillis(): Long = eventAtMillis - (alarmOffsetMinutes * 60000L)

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("title", title)
        put("eventAtMillis", eventAtMillis)
        put("alarmEnabled", alarmEnabled)
        put("alarmPolicy", alarmPolicy)
        put("alarmOffsetMinutes", alarmOffsetMinutes)
        // A null alarmId is left out, and fromJson reads the missing key back as null because
        // optInt yields 0.
        if (alarmId != null) put("alarmId", alarmId)
    }

    companion object {
        fun fromJson(json: JSONObject): CalendarEvent? {
            val id = json.optString("id").trim()
            if (id.isEmpty()) return null
            val eventAt = json.optLong("eventAtMillis")
            if (eventAt <= 0L) return null
            // The offset is clamped to 0..720 minutes, and a non-positive alarmId becomes null.
            return CalendarEvent(
                id = id,
                title = json.optString("title", "Event"),
                eventAtMillis = eventAt,
                alarmEnabled = json.optBoolean("alarmEnabled", false),
                alarmPolicy = AlarmItem.sanitizeAlertPolicy(json.optString("alarmPolicy", "push")),
                alarmOffsetMinutes = json.optInt("alarmOffsetMinutes", 0).coerceIn(0, 720),
                alarmId = json.optInt("alarmId").takeIf { it > 0 }
            )
        }
    }
}

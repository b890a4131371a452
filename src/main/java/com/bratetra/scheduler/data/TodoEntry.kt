/*
 * Holds one to-do item and converts it to and from a JSONObject. fromJson rejects entries with a
 * blank id or title, trims text and normalizes the optional and reminder fields. toJson leaves out
 * a null due time and a null alarm id, so those keys are absent and read back as null.
 */
package com.bratetra.scheduler.data

import org.json.JSONObject

data class TodoEntry(
    val id: String,
    val title: String,
    val dueAtMillis: Long?,
    val completed: Boolean,
    val reminderEnabled: Boolean = false,
    val reminderPolicy: String = "push",
    val reminderOffsetMinutes: Int = 15,
    val reminderAlarmId: Int? = null
) {
    fun toJson(): JSONObject =
        JSONObject().apply {
            put("id", id)
            put("title", title)
            // Omitting the key rather than writing null keeps the round trip working, because
            // fromJson turns a missing key into 0 and then into null.
            if (dueAtMillis != null) put("dueAtMillis", dueAtMillis)
            put("completed", completed)
            put("reminderEnabled", reminderEnabled)
            put("reminderPolicy", reminderPolicy)
            put("reminderOffsetMinutes", reminderOffsetMinutes)
            if (reminderAlarmId != null) put("reminderAlarmId", reminderAlarmId)
        }

    companion object {
        fun fromJson(json: JSONObject): TodoEntry? {
            val id = json.optString("id").trim()
            val title = json.optString("title").trim()
            if (id.isEmpty() || title.isEmpty()) return null

            // optLong gives 0 for a missing or non-numeric key, and takeIf maps 0 or any negative
            // value to null, so an epoch-zero due time is not kept.
            val dueAtMillis = json.optLong("dueAtMillis").takeIf { it > 0L }
            val completed = json.optBoolean("completed", false)
            val reminderEnabled = json.optBoolean("reminderEnabled", false)
            val reminderPolicy = AlarmItem.sanitizeAlertPolicy(
                json.optString("reminderPolicy", "push"),
            )
            // Out-of-range offsets are clamped instead of rejected, so 1000 becomes 720 and -5
            // becomes 0.
            val reminderOffsetMinutes = json.optInt("reminderOffsetMinutes", 15).coerceIn(0, 720)
            // A missing key reads as 0, which becomes null here, so only positive alarm ids
            // survive.
            val reminderAlarmId = json.optInt("reminderAlarmId").takeIf { it > 0 }

            return TodoEntry(
                id = id,
                title = title,
                dueAtMillis = dueAtMillis,
                completed = completed,
                reminderEnabled = reminderEnabled,
                reminderPolicy = reminderPolicy,
                reminderOffsetMinutes = reminderOffsetMinutes,
                reminderAlarmId = reminderAlarmId,
            )
        }
    }
}

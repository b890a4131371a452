/*
 * Holds one alarm's schedule and settings and converts it to and from JSON. fromJson rejects
 * records without a valid id or minute of day, then fills defaults and cleans the repeat mask and
 * alert policy. alertPolicyParts and isDayEnabled run the same sanitizers, so bad stored bits or
 * policy words are normalised wherever they are read.
 */
package com.bratetra.scheduler.data

import java.util.Locale
import org.json.JSONObject

data class AlarmItem(
    val id: Int,
    val minuteOfDay: Int,
    val label: String?,
    val soundUri: String?,
    val repeatDaysMask: Int,
    val enabled: Boolean,
    val alertPolicy: String = "ring",
    val snoozedUntilMillis: Long? = null,
    val triggerAtMillis: Long? = null
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("minuteOfDay", minuteOfDay)
            put("label", label)
            put("soundUri", soundUri)
            put("repeatDaysMask", repeatDaysMask)
            put("enabled", enabled)
            put("alertPolicy", alertPolicy)
            // Absent snooze and trigger times are left out rather than written, and fromJson turns
            // zero or missing values back into null.
            if (snoozedUntilMillis != null) {
                put("snoozedUntilMillis", snoozedUntilMillis)
            }
            if (triggerAtMillis != null) {
                put("triggerAtMillis", triggerAtMillis)
            }
        }
    }

    companion object {
        const val NO_REPEAT_MASK = 0
        const val ALL_DAYS_MASK = 0b1111111

        fun fromJson(json: JSONObject): AlarmItem? {
            val id = json.optInt("id", -1)
            val minuteOfDay = json.optInt("minuteOfDay", -1)
            // Only 0 through 1439 pass, one value per minute of a 24-hour day; a missing id or
            // minute reads as -1 and is rejected.
            if (id < 0 || minuteOfDay < 0 || minuteOfDay >= 1440) {
                return null
            }

            val label = json.optString("label").ifBlank { null }
            val soundUri = json.optString("soundUri").ifBlank { null }
            // A missing mask means the alarm repeats every day, not never.
            val repeatDaysMask = sanitizeRepeatMask(json.optInt("repeatDaysMask", ALL_DAYS_MASK))
            val enabled = json.optBoolean("enabled", true)
            val alertPolicy = sanitizeAlertPolicy(json.optString("alertPolicy", "ring"))
            val snoozedUntilMillis = json.optLong("snoozedUntilMillis").takeIf { it > 0L }
            val triggerAtMillis = json.optLong("triggerAtMillis").takeIf { it > 0L }

            return AlarmItem(
                id = id,
                minuteOfDay = minuteOfDay,
                label = label,
                soundUri = soundUri,
                repeatDaysMask = repeatDaysMask,
                enabled = enabled,
                alertPolicy = alertPolicy,
                snoozedUntilMillis = snoozedUntilMillis,
                triggerAtMillis = triggerAtMillis
            )
        }

        fun sanitizeRepeatMask(mask: Int): Int {
            // Keeps only the seven day bits, e.g. 129 (0b10000001) becomes 1.
            return mask and ALL_DAYS_MASK
        }

        fun sanitizeAlertPolicy(raw: String): String {
            val allowed = linkedSetOf("ring", "vibrate", "push")
            // Tokens keep their first-seen order, e.g. "Vibrate+PUSH silent push" gives
            // "vibrate,push"; input with no allowed word falls back to "ring".
            val tokens = raw
                .lowercase(Locale.ROOT)
                .split(",", "+", "|", " ")
                .map { it.trim() }
                .filter { it.isNotEmpty() && it != "silent" }
                .filter { allowed.contains(it) }
                .distinct()

            return if (tokens.isEmpty()) {
                "ring"
            } else {
                tokens.joinToString(",")
            }
        }

        fun alertPolicyParts(raw: String): Set<String> {
            return sanitizeAlertPolicy(raw).split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        }

        // Bit for a 1-based day of week within the repeat mask.
        fun dayBit(dayOfWeek: Int): Int {
            return 1 shl (dayOfWeek - 1)
        }

        fun isDayEnabled(mask: Int, dayOfWeek: Int): Boolean {
            // Because of the mask, day numbers above 7 always report false.
            return (sanitizeRepeatMask(mask) and dayBit(dayOfWeek)) != 0
        }
    }
}

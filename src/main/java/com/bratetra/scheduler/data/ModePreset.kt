/*
 * Holds one named daily-schedule preset as immutable values; times are "HH:mm" strings, and the
 * last four fields take defaults when callers leave them out.
 */
package com.bratetra.scheduler.data

data class ModePreset(
    val name: String,
    val wakeTime: String,
    val sleepTime: String,
    val sleepHours: Float,
    val routine: List<String>,
    val notifications: String,
    val workdayEnabled: Boolean,
    val weekendEnabled: Boolean,
    val defaultSoundUri: String? = null,
    val wakeAlertPolicy: String = "ring",
    val dayAlertPolicy: String = "push",
    val hydrationAlertPolicy: String = "push",
    val selectedActivities: List<String> = emptyList()
)

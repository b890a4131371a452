/*
 * Immutable catalog entry: id, title, category, default minutes and icon name.
 */
package com.bratetra.scheduler.data

data class LifeActivity(
    val id: String,
    val title: String,
    val category: ActivityCategory,
    val defaultDurationMinutes: Int,
    val iconName: String,
)

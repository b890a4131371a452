/*
 * Holds one achievement's title, its streak or count, and its level name.
 */
package com.bratetra.scheduler.data

data class AchievementStatus(
    val title: String,
    val value: Int,
    val level: String
)

/*
 * A span in minutes since midnight together with its ordered task list.
 */
package com.bratetra.scheduler.data

data class RoutineWindow(
    val id: String,
    val title: String,
    val startMinute: Int,
    val endMinute: Int,
    val tasks: List<String>
)

/*
 * Models one block of a day by start and end minutes, with a task list and the tasks marked done.
 * An end before the start means the block wraps past midnight, for both duration and membership.
 * Completion is found by matching done entries against tasks, ignoring case. Blocks round-trip
 * through org.json, where fromJson rejects entries without an id and clamps minutes to one day. A
 * top-level helper prints any minute count as HH:mm.
 */
package com.bratetra.scheduler.data

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

data class ScheduleBlock(
    val id: String,
    val title: String,
    val activityId: String,
    val startMinute: Int,
    val endMinute: Int,
    val taskList: List<String>,
    val completedTasks: List<String>
) {
    // A block whose end is before its start runs past midnight.
    val durationMinutes: Int
        get() = if (startMinute <= endMinute) {
            endMinute - startMinute
        } else {
            (1440 - startMinute) + endMinute
        }

    /**
     * Wrapping example: start 1380, end 60 contains 1400 and 30 but not 600; equal start and end
     * contain nothing.
     */
    fun contains(minuteOfDay: Int): Boolean {
        return if (startMinute <= endMinute) {
            minuteOfDay in startMinute until endMinute
        } else {
            minuteOfDay >= startMinute || minuteOfDay < endMinute
        }
    }

    val completionPercent: Int
        get() {
            // With no tasks, any done entry counts as fully complete.
            if (taskList.isEmpty()) return if (completedTasks.isEmpty()) 0 else 100
            // Each done entry that matches a task counts, so duplicates can push the ratio past
            // 100, which coerceIn caps; 2 of 3 gives 66, truncated.
            val done = completedTasks.count { completed -> taskList.any { it.equals(completed, ignoreCase = true) } }
            return ((done * 100f) / taskList.size).toInt().coerceIn(0, 100)
        }

    fun toJson(): JSONObject {
        val out = JSONObject()
        out.put("id", id)
        out.put("title", title)
        out.put("activityId", activityId)
        out.put("startMinute", startMinute)
        out.put("endMinute", endMinute)
        out.put("taskList", JSONArray(taskList))
        out.put("completedTasks", JSONArray(completedTasks))
        return out
    }

    /**
     * Completed tasks are not carried into the window.
     */
    fun toRoutineWindow(): RoutineWindow {
        return RoutineWindow(
            id = id,
            title = title,
            startMinute = startMinute,
            endMinute = endMinute,
            tasks = taskList
        )
    }

    companion object {
        fun fromJson(json: JSONObject): ScheduleBlock? {
            val id = json.optString("id")
            // A missing or blank id rejects the block, while the other fields fall back to
            // defaults.
            if (id.isBlank()) return null
            return ScheduleBlock(
                id = id,
                title = json.optString("title", "Block"),
                activityId = json.optString("activityId", "personal"),
                startMinute = json.optInt("startMinute", 0).coerceIn(0, 1439),
                endMinute = json.optInt("endMinute", 0).coerceIn(0, 1439),
                taskList = jsonArrayToList(json.optJSONArray("taskList")),
                completedTasks = jsonArrayToList(json.optJSONArray("completedTasks"))
            )
        }

        fun listToJson(blocks: List<ScheduleBlock>): JSONArray {
            val arr = JSONArray()
            blocks.forEach { arr.put(it.toJson()) }
            return arr
        }

        fun listFromJson(arr: JSONArray?): List<ScheduleBlock> {
            if (arr == null) return emptyList()
            val out = mutableListOf<ScheduleBlock>()
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { fromJson(it)?.let(out::add) }
            }
            return out
        }

        private fun jsonArrayToList(arr: JSONArray?): List<String> {
            if (arr == null) return emptyList()
            val out = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                // Entries are trimmed and empty ones dropped.
                arr.optString(i)?.trim()?.takeIf { it.isNotEmpty() }?.let(out::add)
            }
            return out
        }
    }
}

fun formatMinuteOfDay(minute: Int): String {
    // Double modulo also folds negatives: -30 becomes 1410, printed "23:30"; 1500 becomes "01:00".
    val normalized = ((minute % 1440) + 1440) % 1440
    val hour = normalized / 60
    val mins = normalized % 60
    return String.format(Locale.getDefault(), "%02d:%02d", hour, mins)
}

/*
 * Immutable record for one numbered lesson in a category, with short and long text.
 */
package com.bratetra.scheduler.data

data class DailyLifeLesson(
    val number: Int,
    val category: LifeLessonCategory,
    val title: String,
    val shortText: String,
    val longText: String,
)

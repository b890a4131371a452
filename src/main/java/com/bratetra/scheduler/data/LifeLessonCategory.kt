/*
 * Lesson categories; declaration order sets the key order of byCategory.
 */
package com.bratetra.scheduler.data

enum class LifeLessonCategory(val displayName: String) {
    TELO("Telo"),
    DUSA("Duša"),
    MYSEL("Myseľ"),
}

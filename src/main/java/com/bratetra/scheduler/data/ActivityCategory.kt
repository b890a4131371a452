/*
 * Enumerates fixed activity kinds, from work and study to sleep, meals and other.
 */
package com.bratetra.scheduler.data

enum class ActivityCategory {
    WORK,
    STUDY,
    HEALTH,
    EXERCISE,
    FAMILY,
    HOME,
    SELF_CARE,
    FUN,
    SOCIAL,
    REST,
    SLEEP,
    MEAL,
    BREAK,
    OTHER
}

/*
 * Provides a fixed catalog of activities with a default length and icon, and resolves activity ids
 * to entries and titles. Lookups scan the list, so the first entry with a given id wins, and
 * unknown ids still get a readable title.
 */
package com.bratetra.scheduler.data

object LifeActivities {
    /**
     * Eighteen entries with distinct ids. Durations are in minutes, for example 480 for work and
     * sleep. Icon names repeat across entries.
     */
    val all: List<LifeActivity> = listOf(
        LifeActivity("work", "Práca", ActivityCategory.WORK, 480, "ic_ui_sliders"),
        LifeActivity("study", "Štúdium", ActivityCategory.STUDY, 120, "ic_ui_progress_bars"),
        LifeActivity("exercise", "Tréning", ActivityCategory.EXERCISE, 60, "ic_ui_grid"),
        LifeActivity("reading", "Čítanie", ActivityCategory.SELF_CARE, 45, "ic_ui_checklist"),
        LifeActivity("family", "Čas s rodinou", ActivityCategory.FAMILY, 90, "ic_ui_moon"),
        LifeActivity("household", "Domácnosť", ActivityCategory.HOME, 45, "ic_ui_sliders"),
        LifeActivity("kids", "Deti", ActivityCategory.FAMILY, 90, "ic_ui_moon"),
        LifeActivity("gaming", "Hranie", ActivityCategory.FUN, 60, "ic_ui_grid"),
        LifeActivity("fun", "Zábava", ActivityCategory.FUN, 45, "ic_ui_grid"),
        LifeActivity("meditation", "Meditácia", ActivityCategory.HEALTH, 20, "ic_ui_quote"),
        LifeActivity("meal", "Jedlo", ActivityCategory.MEAL, 30, "ic_ui_hourglass"),
        LifeActivity("walk", "Prechádzka", ActivityCategory.HEALTH, 30, "ic_ui_calendar"),
        LifeActivity("relaxation", "Relax", ActivityCategory.REST, 45, "ic_ui_quote"),
        LifeActivity("personal", "Osobný čas", ActivityCategory.SELF_CARE, 45, "ic_ui_progress_bars"),
        LifeActivity("social", "Spoločenský život", ActivityCategory.SOCIAL, 60, "ic_ui_grid"),
        LifeActivity("rest", "Oddych", ActivityCategory.REST, 30, "ic_ui_moon"),
        LifeActivity("sleep", "Spánok", ActivityCategory.SLEEP, 480, "ic_ui_moon"),
        LifeActivity("break_short", "Prestávka", ActivityCategory.BREAK, 15, "ic_ui_quote"),
    )

    /**
     * Linear search that returns the first match, or null when no entry has this id.
     */
    fun byId(id: String): LifeActivity? = all.firstOrNull { it.id == id }

    /**
     * Known ids return their stored title, so "work" gives "Práca". Unknown ids fall back to the
     * id with its first character uppercased, so "yoga" gives "Yoga".
     */
    fun titleFor(id: String): String = byId(id)?.title ?: id.replaceFirstChar { it.uppercase() }
}

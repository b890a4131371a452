/*
 * Defines a fixed, in-memory catalogue of ten ModePreset values and a lookup by display name. Each
 * entry is built with positional arguments in the constructor's parameter order, so every field is
 * set explicitly, including defaultSoundUri as null. Callers read the whole list through all or
 * fetch a single preset with byName, and nothing here changes the list.
 */
package com.bratetra.scheduler.data

object ModePresets {
    /**
     * Arguments run in this order: name, wake time, sleep time, sleep hours, routine,
     * notifications, workday flag, weekend flag, sound URI, then the wake, day and hydration alert
     * policies and the activity keys. sleepHours is given directly rather than computed from the
     * two times, so editing a time leaves it unchanged.
     */
    val all = listOf(
        ModePreset("Mníšsky režim", "05:30", "21:30", 8f, listOf("Napi sa vody", "Meditácia", "Príprava na hlbokú prácu"), "strict", true, false, null, "ring", "push", "silent", listOf("meditation", "work", "reading", "walk", "personal")),
        ModePreset("Režim športovca", "06:00", "22:00", 8f, listOf("Napi sa vody", "Pretiahni sa", "Tréning"), "high", true, true, null, "ring", "vibrate", "push", listOf("exercise", "work", "meal", "rest", "personal")),
        ModePreset("Študentský režim", "07:00", "23:00", 8f, listOf("Prezri si plán", "Ľahký pohyb", "Blok štúdia"), "medium", true, true, null, "ring", "push", "push", listOf("study", "exercise", "reading", "personal", "social")),
        ModePreset("Režim produktivity", "06:30", "22:30", 8f, listOf("Zoznam priorít", "Sústredená práca", "Pripomienky prestávok"), "high", true, false, null, "ring", "silent", "push", listOf("work", "exercise", "personal", "reading", "rest")),
        ModePreset("Režim tvorcu", "07:30", "23:30", 8f, listOf("Kreatívna rozcvička", "Dlhý blok sústredenia", "Kontrola publikovania"), "low", true, true, null, "ring", "silent", "push", listOf("work", "reading", "personal", "walk", "social")),
        ModePreset("Vyvážený život", "07:00", "22:30", 8.5f, listOf("Napi sa vody", "Pracovný blok", "Večerné zvoľnenie"), "medium", true, true, null, "ring", "push", "push", listOf("work", "exercise", "family", "personal", "rest")),
        ModePreset("Režim regenerácie", "07:30", "22:00", 9f, listOf("Jemné pretiahnutie", "Plán bez stresu", "Skoré zvoľnenie"), "low", true, true, null, "vibrate", "push", "silent", listOf("meditation", "walk", "reading", "personal", "rest")),
        ModePreset("Rodičovský režim", "06:30", "22:30", 8f, listOf("Rodinné raňajky", "Pracovný blok", "Večerná rutina detí"), "medium", true, true, null, "ring", "push", "push", listOf("kids", "work", "household", "family", "personal")),
        ModePreset("Víkendový reštart", "08:00", "23:00", 8.5f, listOf("Ranná prechádzka", "Príprava jedál", "Korekcia spánku"), "low", false, true, null, "vibrate", "push", "silent", listOf("walk", "household", "family", "fun", "rest")),
        ModePreset("Výzva 5:00", "05:00", "21:30", 7.5f, listOf("Voda", "Mobilita", "Kontrola výzvy"), "strict", true, true, null, "ring", "push", "silent", listOf("exercise", "work", "reading", "meditation", "personal"))
    )

    /**
     * Scans the list in order and returns the first exact, case-sensitive name match, or null when
     * nothing matches; the names shown are all distinct, so at most one preset can match.
     */
    fun byName(name: String): ModePreset? = all.find { it.name == name }
}

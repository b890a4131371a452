/*
 * Maps a mode name to a fixed daily plan of three back-to-back time windows (morning, day,
 * evening), each with its own task list, and finds the window that covers a given minute. forMode
 * looks the name up in a built-in table. Unknown names get three custom windows, which all share
 * the caller's fallback tasks or a default trio when that list is empty. activeWindow calls
 * forMode, tests the windows in list order with contains, and returns the first window when none
 * matches. All times are minutes since midnight, built with hm.
 */
package com.bratetra.scheduler.data

object ModeRoutineWindows {
    /**
     * The map is rebuilt on every call. The lookup is an exact, case-sensitive match on the mode
     * name, so any spelling difference ends up in the custom branch.
     */
    fun forMode(modeName: String, fallbackRoutine: List<String>): List<RoutineWindow> {
        // In each list the end of one window equals the start of the next, and start is below end
        // in every window, so none wraps past midnight. The minutes before the morning start and
        // after the evening end belong to no window; for the first mode these are 0–299 and 1290
        // onward.
        val defaults = mapOf(
            "Mníšsky režim" to listOf(
                RoutineWindow("monk_morning", "Ranné sústredenie", hm(5, 0), hm(8, 30), listOf("Napi sa vody", "Meditácia", "Príprava na hlbokú prácu")),
                RoutineWindow("monk_day", "Blok hlbokej práce", hm(8, 30), hm(17, 0), listOf("Šprint na jednu úlohu", "Telefón vypnutý", "Vedomá prestávka")),
                RoutineWindow("monk_evening", "Večerné zvoľnenie", hm(17, 0), hm(21, 30), listOf("Ľahká prechádzka", "Denník", "Vypni obrazovky"))
            ),
            "Režim športovca" to listOf(
                RoutineWindow("athlete_morning", "Výkonný štart", hm(5, 30), hm(9, 0), listOf("Napi sa vody", "Pretiahni sa", "Tréning")),
                RoutineWindow("athlete_day", "Denný blok regenerácie", hm(9, 0), hm(18, 0), listOf("Proteínové jedlo", "Kontrola pitného režimu", "Prestávka na mobilitu")),
                RoutineWindow("athlete_evening", "Regeneračný večer", hm(18, 0), hm(22, 0), listOf("Zvoľnenie po tréningu", "Príprava jedál", "Príprava na spánok"))
            ),
            "Študentský režim" to listOf(
                RoutineWindow("student_morning", "Príprava na vyučovanie", hm(6, 30), hm(9, 0), listOf("Prezri si plán", "Ľahký pohyb", "Príprava na hodiny")),
                RoutineWindow("student_day", "Študijné bloky", hm(9, 0), hm(18, 0), listOf("Blok sústredenia", "Blok prestávky", "Rýchle zopakovanie")),
                RoutineWindow("student_evening", "Večerné opakovanie", hm(18, 0), hm(23, 0), listOf("Domáce úlohy", "Priority na zajtra", "Odlož obrazovky"))
            ),
            "Rodičovský režim" to listOf(
                RoutineWindow("parent_morning", "Rodinné ráno", hm(6, 30), hm(9, 0), listOf("Rodinné raňajky", "Rutina detí", "Naplánuj deň")),
                RoutineWindow("parent_day", "Blok práca + domov", hm(9, 0), hm(17, 0), listOf("Sústredená práca", "Domáca úloha", "Krátka prestávka")),
                RoutineWindow("parent_evening", "Večerná rutina detí", hm(17, 0), hm(22, 30), listOf("Čas s rodinou", "Uspávanie detí", "Zvoľnenie"))
            ),
            "Režim produktivity" to listOf(
                RoutineWindow("prod_morning", "Štart s prioritami", hm(6, 0), hm(9, 0), listOf("Zoznam priorít", "Sústredená práca", "Žiadne rozptýlenia")),
                RoutineWindow("prod_day", "Pracovný blok", hm(9, 0), hm(18, 0), listOf("Synchronizácia kalendára", "Pripomienky prestávok", "Vybavenie e-mailov")),
                RoutineWindow("prod_evening", "Ukončenie dňa", hm(18, 0), hm(22, 30), listOf("Zhodnoť deň", "Naplánuj zajtrajšok", "Zvoľnenie"))
            ),
            "Režim tvorcu" to listOf(
                RoutineWindow("creator_morning", "Kreatívna rozcvička", hm(7, 0), hm(10, 0), listOf("Kreatívna rozcvička", "Zachytenie nápadov", "Hlboký blok")),
                RoutineWindow("creator_day", "Tvorivý blok", hm(10, 0), hm(19, 0), listOf("Dlhý blok sústredenia", "Kontrola publikovania", "Reštart prestávkou")),
                RoutineWindow("creator_evening", "Reflexia", hm(19, 0), hm(23, 30), listOf("Zhodnoť výstup", "Zdroj inšpirácie", "Príprava na spánok"))
            ),
            "Vyvážený život" to listOf(
                RoutineWindow("balanced_morning", "Vyvážené ráno", hm(6, 30), hm(9, 0), listOf("Napi sa vody", "Naplánuj deň", "Ľahký pohyb")),
                RoutineWindow("balanced_day", "Hlavný denný blok", hm(9, 0), hm(18, 0), listOf("Pracovný blok", "Prestávka na jedlo", "Kontrola pitného režimu")),
                RoutineWindow("balanced_evening", "Vyvážený večer", hm(18, 0), hm(22, 30), listOf("Čas s rodinou / osobný čas", "Zhodnoť deň", "Zvoľnenie"))
            ),
            "Režim regenerácie" to listOf(
                RoutineWindow("recovery_morning", "Jemný štart", hm(7, 0), hm(10, 0), listOf("Jemné pretiahnutie", "Napi sa vody", "Plán bez stresu")),
                RoutineWindow("recovery_day", "Deň bez tlaku", hm(10, 0), hm(18, 0), listOf("Ľahké úlohy", "Dychová prestávka", "Regeneračné jedlo")),
                RoutineWindow("recovery_evening", "Skoré zvoľnenie", hm(18, 0), hm(22, 0), listOf("Žiadna stimulácia", "Teplá sprcha", "Skorá príprava na spánok"))
            ),
            "Výzva 5:00" to listOf(
                RoutineWindow("challenge_morning", "Štart výzvy", hm(4, 45), hm(8, 0), listOf("Voda", "Mobilita", "Kontrola výzvy")),
                RoutineWindow("challenge_day", "Blok disciplíny", hm(8, 0), hm(18, 0), listOf("Plnenie priorít", "Prísne prestávky", "Záznam bez odkladania")),
                RoutineWindow("challenge_evening", "Príprava na regeneráciu", hm(18, 0), hm(21, 30), listOf("Naplánuj zajtrajšok", "Pretiahni sa", "Spánková rutina"))
            ),
            "Víkendový reštart" to listOf(
                RoutineWindow("weekend_morning", "Štart víkendového reštartu", hm(7, 30), hm(11, 0), listOf("Ranná prechádzka", "Napi sa vody", "Ľahké plánovanie")),
                RoutineWindow("weekend_day", "Denný blok reštartu", hm(11, 0), hm(19, 0), listOf("Príprava jedál", "Korekcia spánku", "Upratanie prostredia")),
                RoutineWindow("weekend_evening", "Nedeľné zvoľnenie", hm(19, 0), hm(23, 0), listOf("Priprav si týždeň", "Digitálne upratovanie", "Zosúladenie spánku"))
            )
        )

        // For a built-in mode, fallbackRoutine is ignored entirely.
        defaults[modeName]?.let { return it }

        // Replacing an empty list means the custom windows never carry an empty task list; a
        // non-empty list is used as given.
        val safeFallback = if (fallbackRoutine.isEmpty()) {
            listOf("Napi sa vody", "Naplánuj deň", "Blok sústredenia")
        } else {
            fallbackRoutine
        }

        // The custom plan covers 360 to 1439. Because the end is exclusive, minute 1439 (23:59)
        // and minutes 0–359 fall outside every window.
        return listOf(
            RoutineWindow(
                id = "custom_morning",
                title = "Vlastné ráno",
                startMinute = hm(6, 0),
                endMinute = hm(10, 0),
                tasks = safeFallback
            ),
            RoutineWindow(
                id = "custom_day",
                title = "Vlastný deň",
                startMinute = hm(10, 0),
                endMinute = hm(18, 0),
                tasks = safeFallback
            ),
            RoutineWindow(
                id = "custom_evening",
                title = "Vlastný večer",
                startMinute = hm(18, 0),
                endMinute = hm(23, 59),
                tasks = safeFallback
            )
        )
    }

    /**
     * Both branches of forMode return three windows, so first() cannot throw. For example, with
     * the first built-in mode and minute 1300 (21:40), the checks against 300–510, 510–1020 and
     * 1020–1290 all fail, so the morning window is returned. At minute 510 the morning window has
     * already ended and the day window matches.
     */
    fun activeWindow(modeName: String, minuteOfDay: Int, fallbackRoutine: List<String>): RoutineWindow {
        val windows = forMode(modeName, fallbackRoutine)
        return windows.firstOrNull { contains(it, minuteOfDay) } ?: windows.first()
    }

    // A window whose start lies after its end wraps past midnight.
    private fun contains(window: RoutineWindow, minuteOfDay: Int): Boolean {
        // Windows are half-open, [start, end). If start equals end, the range is empty and the
        // window never matches.
        return if (window.startMinute <= window.endMinute) {
            minuteOfDay in window.startMinute until window.endMinute
        } else {
            // Wrapping example: with start 1320 (22:00) and end 360 (06:00), minute 30 matches
            // through the second test and minute 1400 through the first. Minute 700 fails both.
            minuteOfDay >= window.startMinute || minuteOfDay < window.endMinute
        }
    }

    /**
     * hm(5, 30) = 330. No range check is done, so hour and minute values are trusted as passed.
     */
    private fun hm(hour: Int, minute: Int): Int = hour * 60 + minute
}

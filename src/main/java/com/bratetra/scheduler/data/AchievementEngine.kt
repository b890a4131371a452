/*
 * Derives achievement progress from per-day stats: evaluate sorts the days by dayIndex, takes the
 * longest run of days meeting each rule (or a plain count, or a fixed comeback check), and maps
 * each figure to a level name through the ascending threshold table.
 */
package com.bratetra.scheduler.data

object AchievementEngine {
    /**
     * Keep these ascending, because levelFrom treats the last threshold reached as the level.
     */
    private val levelThresholds = listOf(
        "Bronz" to 3,
        "Striebro" to 7,
        "Zlato" to 14,
        "Platina" to 30,
        "Legenda" to 100
    )

    private fun levelFrom(value: Int): String {
        // For 10, Bronz and Striebro both match and Striebro wins; below 3 the fallback applies.
        return levelThresholds.lastOrNull { value >= it.second }?.first ?: "Zamknuté"
    }

    fun evaluate(stats: List<AppPrefs.DailyStats>): List<AchievementStatus> {
        // Streaks are measured over neighbouring list entries, so the list order must follow
        // dayIndex.
        val sorted = stats.sortedBy { it.dayIndex }

        val noSnooze = maxConsecutive(sorted) { s -> s.snoozeCount == 0 && s.alarmStarted }
        val wakeSniper = maxConsecutive(sorted) { s -> s.wakeSniper }
        val earlyBird = maxConsecutive(sorted) { s -> s.wakeOnTime }
        val strictWeek = maxConsecutive(sorted) { s -> s.consistencyScore >= 90 }
        val bedtimeGuard = maxConsecutive(sorted) { s -> s.bedtimeOnTime }
        val routineStreak = maxConsecutive(sorted) { s -> s.routineCompleted }
        // Counts every matching day rather than a run, so a break never resets it.
        val routineMaster = sorted.count { s -> s.appOpened }

        val sleepBalance = maxConsecutive(sorted) { s -> kotlin.math.abs(s.sleepDeviationMinutes) <= 30 }
        // The combo needs a no-snooze start, an on-time wake and an on-time bedtime on the same day.
        val ironCombo = maxConsecutive(sorted) { s -> s.snoozeCount == 0 && s.alarmStarted && s.wakeOnTime && s.bedtimeOnTime }
        val comeback = hasComebackPattern(sorted)

        // Empty input gives zero and the fallback level everywhere; the comeback entry uses a
        // fixed value and level instead of the thresholds.
        return listOf(
            AchievementStatus("Nulové odkladanie", noSnooze, levelFrom(noSnooze)),
            AchievementStatus("Presné vstávanie", wakeSniper, levelFrom(wakeSniper)),
            AchievementStatus("Ranné vtáča", earlyBird, levelFrom(earlyBird)),
            AchievementStatus("Týždeň disciplíny", strictWeek, levelFrom(strictWeek)),
            AchievementStatus("Stráža spánku", bedtimeGuard, levelFrom(bedtimeGuard)),
            AchievementStatus("Návrat", if (comeback) 3 else 0, if (comeback) "Bronz" else "Zamknuté"),
            AchievementStatus("Ranný bojovník", routineStreak, levelFrom(routineStreak)),
            AchievementStatus("Majster pravidelnosti", routineMaster, levelFrom(routineMaster)),
            AchievementStatus("Rovnováha spánku", sleepBalance, levelFrom(sleepBalance)),
            AchievementStatus("Železná vôľa", ironCombo, levelFrom(ironCombo))
        )
    }

    private fun maxConsecutive(
        stats: List<AppPrefs.DailyStats>,
        predicate: (AppPrefs.DailyStats) -> Boolean
    ): Int {
        var best = 0
        var current = 0
        for (s in stats) {
            if (predicate(s)) {
                current += 1
                // Updating best inside the run keeps a streak that reaches the end of the list;
                // true, true, false, true gives 2.
                best = maxOf(best, current)
            } else {
                current = 0
            }
        }
        return best
    }

    // Looks for three weak days (score below 70) directly followed by three good ones.
    private fun hasComebackPattern(stats: List<AppPrefs.DailyStats>): Boolean {
        if (stats.size < 6) return false
        val good = stats.map { it.consistencyScore >= 70 }
        // The inclusive bound keeps the six-day window i..i+5 inside the list; with exactly six
        // days, only i = 0 is checked.
        for (i in 0..good.size - 6) {
            val bad = !good[i] && !good[i + 1] && !good[i + 2]
            val comeback = good[i + 3] && good[i + 4] && good[i + 5]
            if (bad && comeback) return true
        }
        return false
    }
}

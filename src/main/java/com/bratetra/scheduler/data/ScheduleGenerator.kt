/*
 * Builds one day's list of ScheduleBlock entries from chosen activity ids, a wake minute, a sleep
 * minute and a mode name, with no randomness. A cursor starts at wake and each block begins where
 * the previous one ended: a 30-minute morning block, then the chosen activities in
 * categoryPriority order, with durationForMode lengths shrunk to fit, and a meal inserted after
 * every 180 worked minutes. After these comes an optional evening block ending at sleep, and last
 * a sleep block running from sleep back to wake. All times are minutes of the day, wrapped past
 * midnight through addMinutes and minutesBetween.
 */
package com.bratetra.scheduler.data

/** Deterministický generátor plánu dňa. Žiadne volanie AI API. */
object ScheduleGenerator {
    fun generate(
        selectedActivityIds: List<String>,
        wakeMinute: Int,
        sleepMinute: Int,
        modeName: String
    ): List<ScheduleBlock> {
        // Clamped into 0..1439 so that the wrapping helpers always get a valid minute of the day;
        // for example, 1500 becomes 1439.
        val wake = wakeMinute.coerceIn(0, MINUTES_IN_DAY - 1)
        val sleep = sleepMinute.coerceIn(0, MINUTES_IN_DAY - 1)
        // Equal wake and sleep give a gap of 0, which is treated as 720 minutes instead. For
        // example, wake 420 and sleep 1380 give 960.
        val availableMinutes = minutesBetween(wake, sleep).let { if (it == 0) MINUTES_IN_DAY / 2 else it }

        val blocks = mutableListOf<ScheduleBlock>()
        var cursor = wake
        var idCounter = 0
        // The counter is shared by every block built in this call, so ids are unique within one
        // result, such as morning_0, work_1 and meal_2.
        fun id(prefix: String) = "${prefix}_${idCounter++}"

        // Ranná rutina
        val morningEnd = addMinutes(cursor, MORNING_BUFFER_MINUTES)
        blocks += ScheduleBlock(
            id = id("morning"),
            title = "Ranná rutina",
            activityId = "personal",
            startMinute = cursor,
            endMinute = morningEnd,
            taskList = listOf("Napi sa vody", "Pretiahni sa", "Naplánuj deň"), completedTasks = emptyList()
        )
        cursor = morningEnd

        // Unknown ids drop out through mapNotNull. Sleep is removed because its block is added
        // separately at the end. Duplicate ids keep their first occurrence.
        val chosen = selectedActivityIds
            .mapNotNull { LifeActivities.byId(it) }
            .filterNot { it.id == "sleep" }
            .distinctBy { it.id }

        // Keys cannot collide here because distinctBy has already removed repeated ids.
        val durations = chosen.associate { it.id to durationForMode(it, modeName) }
        val totalScheduled = durations.values.sum()
        // Reserves one meal per work or study activity, with at least one, so mealsTotal is always
        // at least 30.
        val workCount = chosen.count { it.category == ActivityCategory.WORK || it.category == ActivityCategory.STUDY }.coerceAtLeast(1)
        val mealsTotal = workCount * MEAL_DURATION_MINUTES
        val reservedEvening = MEAL_DURATION_MINUTES
        // Keeps 30 minutes free for the evening block, but never allows fewer than 60 minutes to
        // fill.
        val fillAvailable = (availableMinutes - reservedEvening).coerceAtLeast(60)
        // The scale only ever shrinks durations. Example: an available 960 gives fillAvailable
        // 930, and activities of 1000 minutes plus 60 for meals make 1060, so the scale is
        // 930/1060 ≈ 0.877; a total of 795 would keep the scale at 1.
        val scale = if (totalScheduled + mealsTotal > fillAvailable && totalScheduled + mealsTotal > 0) {
            fillAvailable.toFloat() / (totalScheduled + mealsTotal)
        } else 1f

        var workedSinceMeal = 0
        // sortedBy is stable, so activities with the same category keep the order in which they
        // were selected.
        chosen.sortedBy { categoryPriority(it.category) }.forEach { activity ->
            val baseDuration = durations[activity.id] ?: activity.defaultDurationMinutes
            // toInt truncates, and the 15-minute floor can push short blocks above their scaled
            // share, so the laid-out day may still run past the available window.
            val scaled = (baseDuration * scale).toInt().coerceAtLeast(MIN_BLOCK_MINUTES)
            val start = cursor
            // The end wraps past midnight through addMinutes, so it can be numerically smaller
            // than the start.
            val end = addMinutes(cursor, scaled)
            blocks += ScheduleBlock(
                id = id(activity.id),
                title = activity.title,
                activityId = activity.id,
                startMinute = start,
                endMinute = end,
                taskList = defaultTasksFor(activity), completedTasks = emptyList()
            )
            cursor = end
            // Only work and study minutes count toward the meal trigger; other categories leave
            // workedSinceMeal unchanged.
            if (activity.category == ActivityCategory.WORK || activity.category == ActivityCategory.STUDY) {
                workedSinceMeal += scaled
                // A single 240-minute work block triggers a meal right after it. Two 120-minute
                // study blocks trigger one after the second, at 240. Any minutes beyond 180 are
                // not carried over, because the counter resets to 0.
                if (workedSinceMeal >= 180) {
                    val mealStart = cursor
                    // The meal length uses the same scale and 15-minute floor as the activities,
                    // so at scale 0.877 it is 26 minutes.
                    val mealEnd = addMinutes(cursor, (MEAL_DURATION_MINUTES * scale).toInt().coerceAtLeast(MIN_BLOCK_MINUTES))
                    blocks += ScheduleBlock(
                        id = id("meal"),
                        title = "Jedlo",
                        activityId = "meal",
                        startMinute = mealStart,
                        endMinute = mealEnd,
                        taskList = listOf("Jedz pomaly", "Napi sa vody", "Obnov sústredenie"), completedTasks = emptyList()
                    )
                    cursor = mealEnd
                    workedSinceMeal = 0
                }
            }
        }

        // Večerný relax
        // The blocks so far run for their summed durations from wake. While sleep is still ahead,
        // that sum plus the gap to sleep stays within one day. Once the cursor has passed sleep,
        // the wrapped gap looks like almost a whole day and the sum goes past it.
        if (blocks.sumOf { it.durationMinutes } + minutesBetween(cursor, sleep) <= MINUTES_IN_DAY &&
            minutesBetween(cursor, sleep) >= MIN_BLOCK_MINUTES
        ) {
            // The evening block always ends exactly at the sleep time and is added only when the
            // cursor is still before sleep and at least 15 minutes remain.
            blocks += ScheduleBlock(
                id = id("evening"),
                title = "Zvoľnenie",
                activityId = "rest",
                startMinute = cursor,
                endMinute = sleep,
                taskList = listOf("Oddýchni si", "Vypni obrazovky", "Príprava na spánok"), completedTasks = emptyList()
            )
        }

        // Spánok
        blocks += ScheduleBlock(
            id = id("sleep"),
            title = "Spánok",
            activityId = "sleep",
            startMinute = sleep,
            endMinute = wake,
            taskList = emptyList(), completedTasks = emptyList()
        )
        // The blocks are in time order starting at wake, and the sleep block is always the last
        // element.
        return blocks
    }

    /**
     * Maps an activity id to its checklist for activity blocks. Any id not listed here, including
     * ids that LifeActivities knows, gets the generic two-item list.
     */
    fun defaultTasksFor(activity: LifeActivity): List<String> = when (activity.id) {
        "work" -> listOf("Naplánuj úlohy", "Hlboká práca", "Vybav e-maily")
        "study" -> listOf("Prezri si poznámky", "Blok sústredenia", "Zopakuj si")
        "exercise" -> listOf("Rozcvička", "Tréning", "Pretiahni sa")
        "walk" -> listOf("Vyjdi von", "Vedomé tempo", "Čerstvý vzduch")
        "meal" -> listOf("Jedz pomaly", "Napi sa vody")
        "rest" -> listOf("Spomaľ", "Bez obrazovky", "Dýchaj")
        "sleep" -> emptyList()
        "reading" -> listOf("Prečítaj 10 strán", "Zamysli sa", "Zapíš si poznatok")
        "meditation" -> listOf("Dýchanie", "Vnímanie tela", "Vďačnosť")
        "personal" -> listOf("Starostlivosť o seba", "Koníček", "Dobi energiu")
        "family" -> listOf("Spoločný čas", "Počúvaj", "Spoločná aktivita")
        "kids" -> listOf("Aktivita", "Hra alebo čítanie", "Maznanie pred spaním")
        "household" -> listOf("Uprac", "Rýchla domáca práca", "Daj veci na miesto")
        "fun" -> listOf("Uži si chvíľu", "Daj si prestávku", "Dobi energiu")
        "social" -> listOf("Spoj sa s ľuďmi", "Kvalitný rozhovor", "Naplánuj ďalšie stretnutie")
        "gaming" -> listOf("Časový limit", "Kontrola držania tela", "Napi sa vody")
        "break_short" -> listOf("Rozhýb sa", "Napi sa vody")
        "relaxation" -> listOf("Zvoľni", "Pokojná aktivita", "Pomalé dýchanie")
        else -> listOf("Sústreď sa", "Daj si prestávku")
    }

    /**
     * Režim meni trvania aktivít, nie len štítok. Ak režim pre aktivitu nič neurčuje,
     * použije sa LifeActivity.defaultDurationMinutes.
     */
    private fun durationForMode(activity: LifeActivity, modeName: String): Int =
        when (activity.id) {
            "work" -> when (modeName) {
                "Režim produktivity" -> 480; "Študentský režim" -> 240
                "Režim regenerácie", "Rodičovský režim" -> 300
                "Režim športovca", "Režim tvorcu", "Vyvážený život" -> 360
                "Mníšsky režim", "Výzva 5:00" -> 420; "Víkendový reštart" -> 90
                else -> activity.defaultDurationMinutes
            }
            "study" -> when (modeName) { "Študentský režim" -> 180; "Mníšsky režim" -> 120; else -> activity.defaultDurationMinutes }
            "exercise" -> when (modeName) {
                "Režim športovca" -> 75; "Výzva 5:00" -> 60
                "Režim regenerácie", "Rodičovský režim" -> 30; else -> activity.defaultDurationMinutes
            }
            "meditation" -> when (modeName) { "Mníšsky režim" -> 30; "Režim regenerácie" -> 25; else -> activity.defaultDurationMinutes }
            "reading" -> when (modeName) {
                "Mníšsky režim" -> 60; "Režim regenerácie" -> 60; "Režim tvorcu" -> 45; else -> activity.defaultDurationMinutes
            }
            "family" -> when (modeName) {
                "Rodičovský režim" -> 150; "Vyvážený život" -> 90; "Víkendový reštart" -> 120; else -> activity.defaultDurationMinutes
            }
            "kids" -> when (modeName) { "Rodičovský režim" -> 180; "Víkendový reštart" -> 120; else -> activity.defaultDurationMinutes }
            "rest" -> when (modeName) {
                "Režim regenerácie" -> 60; "Rodičovský režim" -> 30; else -> activity.defaultDurationMinutes
            }
            "personal" -> when (modeName) {
                "Režim regenerácie", "Vyvážený život" -> 60; else -> activity.defaultDurationMinutes
            }
            "household" -> when (modeName) { "Rodičovský režim" -> 60; "Víkendový reštart" -> 90; else -> activity.defaultDurationMinutes }
            else -> activity.defaultDurationMinutes
        }

    /**
     * A lower number is scheduled earlier in the day. Because the when covers the enum
     * exhaustively, adding a category will not compile until it is given a rank here.
     */
    fun categoryPriority(category: ActivityCategory): Int = when (category) {
        ActivityCategory.EXERCISE -> 1
        ActivityCategory.HEALTH -> 2
        ActivityCategory.WORK -> 3
        ActivityCategory.STUDY -> 4
        ActivityCategory.HOME -> 5
        ActivityCategory.FAMILY -> 6
        ActivityCategory.SELF_CARE -> 7
        ActivityCategory.SOCIAL -> 8
        ActivityCategory.FUN -> 9
        ActivityCategory.REST -> 10
        ActivityCategory.BREAK -> 11
        ActivityCategory.MEAL -> 12
        ActivityCategory.SLEEP -> 13
        ActivityCategory.OTHER -> 14
    }

    // Pripočíta minúty a zalomí výsledok do rozsahu jedného dňa
    private fun addMinutes(base: Int, delta: Int): Int =
        ((base + delta) % MINUTES_IN_DAY + MINUTES_IN_DAY) % MINUTES_IN_DAY

    // Počet minút od start po end, aj cez polnoc
    private fun minutesBetween(start: Int, end: Int): Int =
        if (start <= end) end - start else end + (MINUTES_IN_DAY - start)

    /**
     * All block times lie in 0 until this value (1440), which is also the modulus used by
     * addMinutes and minutesBetween.
     */
    private const val MINUTES_IN_DAY = 24 * 60
    /**
     * The shortest length allowed for an activity or meal block, and the least time needed before
     * sleep for the evening block to be added.
     */
    private const val MIN_BLOCK_MINUTES = 15
    /**
     * Fixed length of the morning block; this length is never scaled.
     */
    private const val MORNING_BUFFER_MINUTES = 30
    /**
     * Used both to reserve meal time before scaling and as the unscaled length of each inserted
     * meal.
     */
    private const val MEAL_DURATION_MINUTES = 30
}

package com.bratetra.scheduler.data

import android.content.Context
import com.bratetra.scheduler.R
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no cached state beyond constants, so every accessor reads SharedPreferences again and sees
 * the latest applied value.
 */
object AppPrefs {
    /**
     * Name of the preferences file; changing it leaves all existing stored data behind, and every
     * getter falls back to its default.
     */
    private const val PREFS = "life_scheduler_prefs"
    /**
     * The key strings below are the stored names; renaming one makes existing installs lose that
     * value, because the readers then return their defaults.
     */
    private const val KEY_ALARMS = "alarms_json"
    private const val KEY_NEXT_ALARM_ID = "next_alarm_id"
    private const val KEY_WAKE_TIME = "wake_time"
    private const val KEY_SLEEP_TIME = "sleep_time"
    private const val KEY_SLEEP_GOAL = "sleep_goal"
    private const val KEY_WORKDAY = "workday_schedule"
    private const val KEY_WEEKEND = "weekend_schedule"
    private const val KEY_ROUTINE_NAME = "routine_name"
    private const val KEY_MODE = "selected_mode"
    private const val KEY_MODE_ROUTINE = "mode_routine"
    private const val KEY_MODE_NOTIFICATIONS = "mode_notifications"
    private const val KEY_DEFAULT_ALARM_SOUND_URI = "default_alarm_sound_uri"
    private const val KEY_DEFAULT_WAKE_ALERT_POLICY = "default_wake_alert_policy"
    private const val KEY_DEFAULT_DAY_ALERT_POLICY = "default_day_alert_policy"
    private const val KEY_DEFAULT_HYDRATION_ALERT_POLICY = "default_hydration_alert_policy"
    private const val KEY_STREAK = "streak_days"
    private const val KEY_WEEKLY_CONSISTENCY = "weekly_consistency"
    private const val KEY_MOMENTUM = "momentum_score"
    private const val KEY_MOMENTUM_LABEL = "momentum_label"
    private const val KEY_ONBOARDING_COMPLETE = "onboarding_complete"
    private const val KEY_APP_THEME = "app_theme"
    private const val KEY_APP_BACKGROUND_STYLE = "app_background_style"
    private const val KEY_TUTORIAL_ENABLED = "tutorial_enabled"
    /**
     * Daily-lesson progress: the current lesson index, the index that was completed, and the
     * epoch-day number of that completion, with -1 meaning none.
     */
    private const val KEY_DLL_CURRENT_INDEX = "dll_current_index"
    private const val KEY_DLL_COMPLETED_INDEX = "dll_completed_index"
    private const val KEY_DLL_COMPLETED_DAY = "dll_completed_day"
    /**
     * JSON array of per-day objects, each identified by its "date" string and written only through
     * mutateToday and saveDayStats.
     */
    private const val KEY_DAY_STATS = "day_stats_json"
    /**
     * These three keys each hold one JSON object whose property names are mode names.
     */
    private const val KEY_MODE_OVERRIDES = "mode_overrides_json"
    private const val KEY_MODE_BLOCKS = "mode_schedule_blocks_json"
    private const val KEY_MODE_ACTIVITIES = "mode_selected_activities_json"
    private const val KEY_CALENDAR_EVENTS = "calendar_events_json"
    private const val KEY_NOTE_ENTRIES = "note_entries_json"
    private const val KEY_SHOPPING_ITEMS = "shopping_items_json"
    private const val KEY_TODO_ENTRIES = "todo_entries_json"
    /**
     * Pending alarm start, written by recordAlarmStarted and consumed and removed by
     * recordAlarmStopped.
     */
    private const val KEY_ALARM_START_MS = "alarm_start_ms"
    private const val KEY_ALARM_START_MINUTE = "alarm_start_minute"
    /**
     * Allowed background styles; both appBackgroundStyle and saveAppBackgroundStyle replace
     * anything outside this list with "orbs".
     */
    val BACKGROUND_STYLES = listOf("orbs", "neural", "particles", "space", "dna")

    /**
     * Typed read-only view of one stored day record, built by parseDailyStats; dayKey comes from
     * the JSON "date" and sleepDeviationMinutes from "sleepDeviation".
     */
    data class DailyStats(
        val dayKey: String,
        val dayIndex: Int,
        val appOpened: Boolean,
        val snoozeCount: Int,
        val alarmStarted: Boolean,
        val wakeOnTime: Boolean,
        val wakeSniper: Boolean,
        val bedtimeOnTime: Boolean,
        val routineCompleted: Boolean,
        val sleepDeviationMinutes: Int,
        val consistencyScore: Int,
        val taskTotal: Int = 0,
        val taskCompleted: Int = 0
    ) {
        // Example: 3 of 4 tasks gives 75; 5 of 4 gives 125, clamped to 100; a total of 0 gives 0
        // and avoids dividing by zero.
        val taskCompletionPercent: Int
            get() = if (taskTotal > 0) (taskCompleted * 100f / taskTotal).toInt().coerceIn(0, 100) else 0
    }

    /**
     * Result of dailyLifeLessonState: the lesson to show and whether it was finished today.
     */
    data class DailyLifeLessonState(
        val index: Int,
        val completedToday: Boolean,
        val canAdvanceTomorrow: Boolean
    )

    /**
     * Fully resolved settings for one mode; soundUri can be null only when it comes from a stored
     * override that has no sound.
     */
    data class ModeConfig(
        val modeName: String,
        val wakeTime: String,
        val sleepTime: String,
        val sleepGoal: Float,
        val routine: List<String>,
        val notifications: String,
        val workdayEnabled: Boolean,
        val weekendEnabled: Boolean,
        val soundUri: String?,
        val wakeAlertPolicy: String,
        val dayAlertPolicy: String,
        val hydrationAlertPolicy: String
    )

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing key gives an empty list, a string that fails to parse also gives an empty list,
     * and elements for which AlarmItem.fromJson returns null are skipped; the list is mutable so
     * callers can edit it and hand it to saveAlarms.
     */
    fun getAlarms(context: Context): MutableList<AlarmItem> {
        val raw = prefs(context).getString(KEY_ALARMS, null) ?: return mutableListOf()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    AlarmItem.fromJson(array.getJSONObject(index))?.let(::add)
                }
            }.toMutableList()
        }.getOrDefault(mutableListOf())
    }

    /**
     * Replaces the whole stored array, keeping the order the caller passed.
     */
    fun saveAlarms(context: Context, alarms: List<AlarmItem>) {
        val array = JSONArray()
        alarms.forEach { array.put(it.toJson()) }
        prefs(context).edit().putString(KEY_ALARMS, array.toString()).apply()
    }

    /**
     * Hands out sequential ids starting at 1 by reading the counter and storing it plus one; the
     * first call returns 1 and leaves 2 stored.
     */
    fun nextAlarmId(context: Context): Int {
        val next = prefs(context).getInt(KEY_NEXT_ALARM_ID, 1)
        prefs(context).edit().putInt(KEY_NEXT_ALARM_ID, next + 1).apply()
        return next
    }

    /**
     * Times are stored as the text the caller saved; the elvis keeps the return type non-null.
     */
    fun wakeTime(context: Context): String = prefs(context).getString(KEY_WAKE_TIME, "06:30") ?: "06:30"
    /**
     * Public wrappers over the private parser; normalizeTimeText returns null when the input
     * cannot be parsed and otherwise passes the minute to formatMinuteOfDay.
     */
    fun parseMinuteOfDayPublic(raw: String): Int = parseMinuteOfDay(raw)
    fun parseMinuteOfDayFlexible(raw: String): Int? = parseMinuteFlexible(raw)
    fun normalizeTimeText(raw: String): String? = parseMinuteFlexible(raw)?.let { formatMinuteOfDay(it) }
    fun sleepTime(context: Context): String = prefs(context).getString(KEY_SLEEP_TIME, "22:30") ?: "22:30"
    fun sleepGoal(context: Context): Float = prefs(context).getFloat(KEY_SLEEP_GOAL, 8f)
    fun workdaySchedule(context: Context): Boolean = prefs(context).getBoolean(KEY_WORKDAY, true)
    fun weekendSchedule(context: Context): Boolean = prefs(context).getBoolean(KEY_WEEKEND, true)
    fun routineName(context: Context): String = prefs(context).getString(KEY_ROUTINE_NAME, "Ranné sústredenie") ?: "Ranné sústredenie"
    /**
     * When ModePresets.byName finds no preset for this name, selectedModeConfig builds the config
     * from the flat schedule keys instead.
     */
    fun selectedMode(context: Context): String = prefs(context).getString(KEY_MODE, "Custom Mode") ?: "Custom Mode"
    fun modeRoutine(context: Context): String = prefs(context).getString(KEY_MODE_ROUTINE, "Napi sa vody, Pretiahni sa") ?: "Napi sa vody, Pretiahni sa"
    fun modeNotificationIntensity(context: Context): String = prefs(context).getString(KEY_MODE_NOTIFICATIONS, "medium") ?: "medium"
    /**
     * Returns only what was explicitly saved, or null, unlike defaultAlarmSoundUri, which always
     * yields a URI.
     */
    fun savedDefaultAlarmSoundUri(context: Context): String? = prefs(context).getString(KEY_DEFAULT_ALARM_SOUND_URI, null)
    /**
     * A non-blank saved URI wins; otherwise a bundled sound is picked from the normalized theme.
     */
    fun defaultAlarmSoundUri(context: Context): String {
        val saved = prefs(context).getString(KEY_DEFAULT_ALARM_SOUND_URI, null)
        if (!saved.isNullOrBlank()) return saved
        // Theme keys outside this table use the same sound as "svitanie".
        val rawRes = when (appTheme(context)) {
            "svitanie" -> R.raw.gentle_morning_lullaby
            "polnoc" -> R.raw.infinite_calm
            "zem" -> R.raw.sound_of_pure_love
            "more" -> R.raw.celestial_dawn
            "rose" -> R.raw.sound_of_pure_love
            "dusk_rose" -> R.raw.gentle_morning_lullaby
            "emerald_dusk" -> R.raw.infinite_calm
            "amethyst_gold" -> R.raw.golden_eternity
            "velvet_wine" -> R.raw.sound_of_pure_love
            "obsidian" -> R.raw.golden_eternity
            "liquid_gold" -> R.raw.golden_eternity
            "sapphire_platinum" -> R.raw.celestial_dawn
            else -> R.raw.gentle_morning_lullaby
        }
        // Builds an android.resource URI from the package name and the numeric raw resource id.
        return "android.resource://${context.packageName}/$rawRes"
    }
    /**
     * These read stored values without re-sanitizing them; saveDefaultAlertPolicies sanitizes
     * before storing.
     */
    fun defaultWakeAlertPolicy(context: Context): String = prefs(context).getString(KEY_DEFAULT_WAKE_ALERT_POLICY, "ring") ?: "ring"
    fun defaultDayAlertPolicy(context: Context): String = prefs(context).getString(KEY_DEFAULT_DAY_ALERT_POLICY, "push") ?: "push"
    fun defaultHydrationAlertPolicy(context: Context): String = prefs(context).getString(KEY_DEFAULT_HYDRATION_ALERT_POLICY, "push") ?: "push"
    /**
     * The stored aggregates are written by refreshAggregates; these defaults are returned until
     * the first refresh or after resetProgress removes the keys.
     */
    fun streakDays(context: Context): Int = prefs(context).getInt(KEY_STREAK, 5)
    fun weeklyConsistency(context: Context): Int = prefs(context).getInt(KEY_WEEKLY_CONSISTENCY, 82)
    fun momentumScore(context: Context): Int = prefs(context).getInt(KEY_MOMENTUM, 74)
    fun momentumLabel(context: Context): String = prefs(context).getString(KEY_MOMENTUM_LABEL, "Rozbieha sa") ?: "Rozbieha sa"
    fun onboardingCompleted(context: Context): Boolean = prefs(context).getBoolean(KEY_ONBOARDING_COMPLETE, false)
    /**
     * Normalizes on read as well, so a theme name stored in an older form still maps onto a
     * current key.
     */
    fun appTheme(context: Context): String = normalizeThemeKey(prefs(context).getString(KEY_APP_THEME, "svitanie") ?: "svitanie")

    // Maps legacy and alternate theme names onto the current theme keys.
    fun normalizeThemeKey(value: String): String {
        // Lowercasing with Locale.US makes "Forest" and "FOREST" both map to "polnoc";
        // unrecognized names become "svitanie".
        return when (value.lowercase(Locale.US)) {
            "light", "clarity", "default" -> "svitanie"
            "dark", "polnoc" -> "polnoc"
            "forest", "emerald", "focus", "renew" -> "polnoc"
            "midnight", "ascend", "royal" -> "obsidian"
            "obsidian" -> "obsidian"
            "sunset", "earth", "vitality", "bordeaux" -> "zem"
            "sea", "ocean", "more" -> "more"
            "ružová", "rosé", "ruza", "rose", "liezon" -> "rose"
            "dusk rose", "dusk-rose", "dusk_rose" -> "dusk_rose"
            "emerald dusk", "emerald-dusk", "emerald_dusk" -> "emerald_dusk"
            "amethyst gold", "amethyst-gold", "amethyst_gold" -> "amethyst_gold"
            "velvet wine", "velvet-wine", "velvet_wine" -> "velvet_wine"
            "sapphire platinum", "sapphire-platinum", "sapphire_platinum" -> "sapphire_platinum"
            "liquid gold", "liquid-gold", "liquid_gold" -> "liquid_gold"
            "luxury", "lux" -> "obsidian"
            "svitanie" -> "svitanie"
            "zem" -> "zem"
            else -> "svitanie"
        }
    }
    /**
     * Off unless explicitly enabled.
     */
    fun tutorialEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_TUTORIAL_ENABLED, false)

    /**
     * All six values are written in one editor, so they are applied together; times are stored
     * unvalidated, and parseMinuteOfDay later reads unparsable text as minute 0.
     */
    fun saveSchedule(
        context: Context,
        wakeTime: String,
        sleepTime: String,
        sleepGoal: Float,
        workday: Boolean,
        weekend: Boolean,
        routineName: String
    ) {
        prefs(context).edit()
            .putString(KEY_WAKE_TIME, wakeTime)
            .putString(KEY_SLEEP_TIME, sleepTime)
            .putFloat(KEY_SLEEP_GOAL, sleepGoal)
            .putBoolean(KEY_WORKDAY, workday)
            .putBoolean(KEY_WEEKEND, weekend)
            .putString(KEY_ROUTINE_NAME, routineName)
            .apply()
    }

    /**
     * The routine is joined with ", " and later split on commas, so an item that itself contains a
     * comma comes back as two items; an empty routine stores an empty string, which
     * selectedModeConfig replaces with routineName.
     */
    fun saveMode(
        context: Context,
        mode: String,
        routine: List<String> = emptyList(),
        notifications: String = "medium"
    ) {
        prefs(context).edit()
            .putString(KEY_MODE, mode)
            .putString(KEY_MODE_ROUTINE, routine.joinToString(", "))
            .putString(KEY_MODE_NOTIFICATIONS, notifications)
            .apply()
    }

    /**
     * Storing null removes the key in SharedPreferences, so defaultAlarmSoundUri falls back to the
     * theme sound.
     */
    fun saveDefaultAlarmSoundUri(context: Context, soundUri: String?) {
        prefs(context).edit().putString(KEY_DEFAULT_ALARM_SOUND_URI, soundUri).apply()
    }

    /**
     * Each policy is sanitized first, so only allowed lowercase values reach storage.
     */
    fun saveDefaultAlertPolicies(
        context: Context,
        wakePolicy: String,
        dayPolicy: String,
        hydrationPolicy: String
    ) {
        prefs(context).edit()
            .putString(KEY_DEFAULT_WAKE_ALERT_POLICY, sanitizeWakePolicy(wakePolicy))
            .putString(KEY_DEFAULT_DAY_ALERT_POLICY, sanitizeDayPolicy(dayPolicy))
            .putString(KEY_DEFAULT_HYDRATION_ALERT_POLICY, sanitizeHydrationPolicy(hydrationPolicy))
            .apply()
    }

    fun markOnboardingCompleted(context: Context, completed: Boolean = true) {
        prefs(context).edit().putBoolean(KEY_ONBOARDING_COMPLETE, completed).apply()
    }

    /**
     * Stored in normalized form, so appTheme always reads back a current key.
     */
    fun saveAppTheme(context: Context, theme: String) {
        prefs(context).edit().putString(KEY_APP_THEME, normalizeThemeKey(theme)).apply()
    }

    /**
     * Also validated on read, so a value written by other means still falls back to "orbs".
     */
    fun appBackgroundStyle(context: Context): String {
        val stored = prefs(context).getString(KEY_APP_BACKGROUND_STYLE, "orbs") ?: "orbs"
        return if (stored in BACKGROUND_STYLES) stored else "orbs"
    }

    fun saveAppBackgroundStyle(context: Context, style: String) {
        val safe = if (style in BACKGROUND_STYLES) style else "orbs"
        prefs(context).edit().putString(KEY_APP_BACKGROUND_STYLE, safe).apply()
    }

    fun saveTutorialEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_TUTORIAL_ENABLED, enabled).apply()
    }

    /**
     * Resolves the lesson to show today and, when yesterday's lesson was finished, advances to the
     * next one and persists that step.
     */
    fun dailyLifeLessonState(context: Context, totalLessons: Int): DailyLifeLessonState {
        // Required because coerceIn(0, totalLessons - 1) throws when the upper bound is below
        // zero.
        if (totalLessons <= 0) {
            return DailyLifeLessonState(index = 0, completedToday = false, canAdvanceTomorrow = false)
        }
        val prefs = prefs(context)
        // Clamps the stored index into range; with 5 lessons a stored 9 becomes 4.
        var index = prefs.getInt(KEY_DLL_CURRENT_INDEX, 0).coerceIn(0, totalLessons - 1)
        val completedIndex = prefs.getInt(KEY_DLL_COMPLETED_INDEX, -1)
        val completedDay = prefs.getInt(KEY_DLL_COMPLETED_DAY, -1)
        // dayIndex counts whole days since the epoch in UTC, so "today" changes at UTC midnight.
        val today = dayIndex(System.currentTimeMillis())
        // A lesson completed on an earlier day unlocks the next one.
        if (completedIndex == index && completedDay >= 0 && today > completedDay && index < totalLessons - 1) {
            // Example: lesson 2 completed on day 19000 and read on day 19001 moves to lesson 3;
            // clearing the completion markers makes the new lesson start as not done.
            index += 1
            prefs.edit()
                .putInt(KEY_DLL_CURRENT_INDEX, index)
                .putInt(KEY_DLL_COMPLETED_INDEX, -1)
                .putInt(KEY_DLL_COMPLETED_DAY, -1)
                .apply()
            return DailyLifeLessonState(
                index = index,
                completedToday = false,
                canAdvanceTomorrow = false
            )
        }
        // On the last lesson completedToday can be true while canAdvanceTomorrow stays false.
        val completedToday = completedIndex == index && completedDay == today
        val canAdvanceTomorrow = completedToday && index < totalLessons - 1
        return DailyLifeLessonState(
            index = index,
            completedToday = completedToday,
            canAdvanceTomorrow = canAdvanceTomorrow
        )
    }

    /**
     * Also sets the current index to the given lesson, so the caller's index overrides whatever
     * was current.
     */
    fun markDailyLifeLessonCompleted(context: Context, lessonIndex: Int) {
        val today = dayIndex(System.currentTimeMillis())
        prefs(context).edit()
            .putInt(KEY_DLL_CURRENT_INDEX, lessonIndex)
            .putInt(KEY_DLL_COMPLETED_INDEX, lessonIndex)
            .putInt(KEY_DLL_COMPLETED_DAY, today)
            .apply()
    }

    /**
     * Returns progress to lesson 0 with no completion recorded.
     */
    fun debugResetDailyLessons(context: Context) {
        prefs(context).edit()
            .putInt(KEY_DLL_CURRENT_INDEX, 0)
            .putInt(KEY_DLL_COMPLETED_INDEX, -1)
            .putInt(KEY_DLL_COMPLETED_DAY, -1)
            .apply()
    }

    /**
     * Completes whichever lesson dailyLifeLessonState resolves, and that call may itself advance
     * first.
     */
    fun debugCompleteCurrentLesson(context: Context, totalLessons: Int) {
        val state = dailyLifeLessonState(context, totalLessons)
        markDailyLifeLessonCompleted(context, state.index)
    }

    /**
     * Back-dates the completion to yesterday so the next dailyLifeLessonState call advances; does
     * nothing on the last lesson.
     */
    fun debugUnlockNextLessonNow(context: Context, totalLessons: Int) {
        val state = dailyLifeLessonState(context, totalLessons)
        if (state.index >= totalLessons - 1) return
        prefs(context).edit()
            .putInt(KEY_DLL_CURRENT_INDEX, state.index)
            .putInt(KEY_DLL_COMPLETED_INDEX, state.index)
            .putInt(KEY_DLL_COMPLETED_DAY, dayIndex(System.currentTimeMillis()) - 1)
            .apply()
    }

    /**
     * Writes selected activities and three schedule blocks under "Custom Mode"; minutes count from
     * midnight, so 10 * 60 + 30 is 630, i.e. 10:30.
     */
    fun debugSeedCustomMode(context: Context) {
        saveSelectedActivities(
            context = context,
            modeName = "Custom Mode",
            activityIds = listOf("work", "exercise", "meal", "personal", "family")
        )
        saveScheduleBlocks(
            context = context,
            modeName = "Custom Mode",
            blocks = listOf(
                ScheduleBlock(
                    id = "dbg_custom_1",
                    title = "Šprint hlbokej práce",
                    activityId = "work",
                    startMinute = 8 * 60,
                    endMinute = 10 * 60,
                    taskList = listOf("Naplánuj priority", "Hlboké sústredenie", "Zhodnoť výstup"),
                    completedTasks = emptyList()
                ),
                ScheduleBlock(
                    id = "dbg_custom_2",
                    title = "Tréningová jednotka",
                    activityId = "exercise",
                    startMinute = 10 * 60 + 30,
                    endMinute = 11 * 60 + 15,
                    taskList = listOf("Rozcvička", "Hlavná časť", "Pretiahni sa"),
                    completedTasks = emptyList()
                ),
                ScheduleBlock(
                    id = "dbg_custom_3",
                    title = "Osobný reštart",
                    activityId = "personal",
                    startMinute = 20 * 60,
                    endMinute = 21 * 60,
                    taskList = listOf("Zamysli sa", "Denník", "Priprav si zajtrajšok"),
                    completedTasks = emptyList()
                )
            )
        )
    }

    /**
     * Removes the blocks and override for "Custom Mode" and stores an empty activity list.
     */
    fun debugClearCustomMode(context: Context) {
        clearScheduleBlocks(context, "Custom Mode")
        saveSelectedActivities(context, "Custom Mode", emptyList())
        clearModeOverride(context, "Custom Mode")
    }

    /**
     * Same parse pattern as getAlarms, returning a read-only list: a missing or unparsable string
     * gives empty and null elements are dropped.
     */
    fun calendarEvents(context: Context): List<CalendarEvent> {
        val raw = prefs(context).getString(KEY_CALENDAR_EVENTS, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    CalendarEvent.fromJson(array.getJSONObject(index))?.let(::add)
                }
            }
        }.getOrDefault(emptyList())
    }

    /**
     * Sorting on save keeps the stored array in chronological order by eventAtMillis.
     */
    fun saveCalendarEvents(context: Context, events: List<CalendarEvent>) {
        val array = JSONArray()
        events.sortedBy { it.eventAtMillis }.forEach { array.put(it.toJson()) }
        prefs(context).edit().putString(KEY_CALENDAR_EVENTS, array.toString()).apply()
    }

    /**
     * Replaces the first entry with the same id or appends a new one; saveCalendarEvents then
     * re-sorts it into place.
     */
    fun upsertCalendarEvent(context: Context, event: CalendarEvent) {
        val updated = calendarEvents(context).toMutableList()
        val index = updated.indexOfFirst { it.id == event.id }
        if (index >= 0) updated[index] = event else updated.add(event)
        saveCalendarEvents(context, updated)
    }

    /**
     * Removes every entry with that id.
     */
    fun deleteCalendarEvent(context: Context, eventId: String) {
        saveCalendarEvents(context, calendarEvents(context).filterNot { it.id == eventId })
    }

    fun todoEntries(context: Context): List<TodoEntry> {
        val raw = prefs(context).getString(KEY_TODO_ENTRIES, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    TodoEntry.fromJson(array.getJSONObject(index))?.let(::add)
                }
            }
        }.getOrDefault(emptyList())
    }

    fun saveTodoEntries(context: Context, entries: List<TodoEntry>) {
        val array = JSONArray()
        entries.forEach { array.put(it.toJson()) }
        prefs(context).edit().putString(KEY_TODO_ENTRIES, array.toString()).apply()
    }

    fun upsertTodoEntry(context: Context, entry: TodoEntry) {
        val updated = todoEntries(context).toMutableList()
        val index = updated.indexOfFirst { it.id == entry.id }
        if (index >= 0) updated[index] = entry else updated.add(entry)
        saveTodoEntries(context, updated)
    }

    fun deleteTodoEntry(context: Context, id: String) {
        saveTodoEntries(context, todoEntries(context).filterNot { it.id == id })
    }

    fun debugSeedTodoEntries(context: Context) {
        val now = System.currentTimeMillis()
        val entries = listOf(
            TodoEntry(
                id = UUID.randomUUID().toString(),
                title = "Test: Napi sa vody",
                dueAtMillis = now + 60 * 60 * 1000L,
                completed = false,
                reminderEnabled = false
            ),
            TodoEntry(
                id = UUID.randomUUID().toString(),
                title = "Test: 20 min blok sústredenia",
                dueAtMillis = now + 3 * 60 * 60 * 1000L,
                completed = false,
                reminderEnabled = false
            ),
            TodoEntry(
                id = UUID.randomUUID().toString(),
                title = "Test: Zhodnoť svoj deň",
                dueAtMillis = now + 8 * 60 * 60 * 1000L,
                completed = false,
                reminderEnabled = false
            )
        )
        saveTodoEntries(context, entries)
    }

    fun debugClearTodoEntries(context: Context) {
        saveTodoEntries(context, emptyList())
    }

    fun shoppingItems(context: Context): List<ShoppingItem> {
        val raw = prefs(context).getString(KEY_SHOPPING_ITEMS, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    ShoppingItem.fromJson(array.getJSONObject(index))?.let(::add)
                }
            }
        }.getOrDefault(emptyList())
    }

    fun saveShoppingItems(context: Context, items: List<ShoppingItem>) {
        val array = JSONArray()
        items.forEach { array.put(it.toJson()) }
        prefs(context).edit().putString(KEY_SHOPPING_ITEMS, array.toString()).apply()
    }

    fun upsertShoppingItem(context: Context, item: ShoppingItem) {
        val updated = shoppingItems(context).toMutableList()
        val index = updated.indexOfFirst { it.id == item.id }
        if (index >= 0) updated[index] = item else updated.add(item)
        saveShoppingItems(context, updated)
    }

    fun deleteShoppingItem(context: Context, id: String) {
        saveShoppingItems(context, shoppingItems(context).filterNot { it.id == id })
    }

    /**
     * Notes come back newest first by updatedAtMillis, matching the order used when saving.
     */
    fun noteEntries(context: Context): List<NoteEntry> {
        val raw = prefs(context).getString(KEY_NOTE_ENTRIES, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    NoteEntry.fromJson(array.getJSONObject(index))?.let(::add)
                }
            }.sortedByDescending { it.updatedAtMillis }
        }.getOrDefault(emptyList())
    }

    fun saveNoteEntries(context: Context, entries: List<NoteEntry>) {
        val array = JSONArray()
        entries.sortedByDescending { it.updatedAtMillis }.forEach { array.put(it.toJson()) }
        prefs(context).edit().putString(KEY_NOTE_ENTRIES, array.toString()).apply()
    }

    /**
     * After saving, an edited note moves to wherever its updatedAtMillis places it in the
     * newest-first order.
     */
    fun upsertNoteEntry(context: Context, entry: NoteEntry) {
        val updated = noteEntries(context).toMutableList()
        val index = updated.indexOfFirst { it.id == entry.id }
        if (index >= 0) updated[index] = entry else updated.add(entry)
        saveNoteEntries(context, updated)
    }

    fun deleteNoteEntry(context: Context, id: String) {
        saveNoteEntries(context, noteEntries(context).filterNot { it.id == id })
    }

    /**
     * A name that ModePresets knows resolves through effectiveModeConfig; any other name is
     * assembled from the flat schedule and default keys.
     */
    fun selectedModeConfig(context: Context): ModeConfig {
        val selected = selectedMode(context)
        val basePreset = ModePresets.byName(selected)
        if (basePreset != null) {
            return effectiveModeConfig(context, basePreset)
        }
        // Example: a routine string "Napi sa vody, Pretiahni sa" splits into two routine items; a
        // blank one falls back to routineName.
        return ModeConfig(
            modeName = selected,
            wakeTime = wakeTime(context),
            sleepTime = sleepTime(context),
            sleepGoal = sleepGoal(context),
            routine = splitRoutine(modeRoutine(context).ifBlank { routineName(context) }),
            notifications = modeNotificationIntensity(context),
            workdayEnabled = workdaySchedule(context),
            weekendEnabled = weekendSchedule(context),
            soundUri = defaultAlarmSoundUri(context),
            wakeAlertPolicy = defaultWakeAlertPolicy(context),
            dayAlertPolicy = defaultDayAlertPolicy(context),
            hydrationAlertPolicy = defaultHydrationAlertPolicy(context)
        )
    }

    /**
     * A stored override replaces the preset as a whole with no field-by-field merge; without one,
     * the preset's policies are sanitized and its sound falls back to the default alarm sound.
     */
    fun effectiveModeConfig(context: Context, preset: ModePreset): ModeConfig {
        return modeOverride(context, preset.name) ?: ModeConfig(
            modeName = preset.name,
            wakeTime = preset.wakeTime,
            sleepTime = preset.sleepTime,
            sleepGoal = preset.sleepHours,
            routine = preset.routine,
            notifications = preset.notifications,
            workdayEnabled = preset.workdayEnabled,
            weekendEnabled = preset.weekendEnabled,
            soundUri = preset.defaultSoundUri ?: defaultAlarmSoundUri(context),
            wakeAlertPolicy = sanitizeWakePolicy(preset.wakeAlertPolicy),
            dayAlertPolicy = sanitizeDayPolicy(preset.dayAlertPolicy),
            hydrationAlertPolicy = sanitizeHydrationPolicy(preset.hydrationAlertPolicy)
        )
    }

    /**
     * Keyed by config.modeName, so saving again for the same mode replaces the earlier override.
     */
    fun saveModeOverride(context: Context, config: ModeConfig) {
        val root = modeOverridesRoot(context)
        root.put(config.modeName, toJson(config))
        prefs(context).edit().putString(KEY_MODE_OVERRIDES, root.toString()).apply()
    }

    fun clearModeOverride(context: Context, modeName: String) {
        val root = modeOverridesRoot(context)
        root.remove(modeName)
        prefs(context).edit().putString(KEY_MODE_OVERRIDES, root.toString()).apply()
    }

    /**
     * Returns null when no override exists or when the stored wake or sleep time is blank.
     */
    fun modeOverride(context: Context, modeName: String): ModeConfig? {
        val obj = modeOverridesRoot(context).optJSONObject(modeName) ?: return null
        return jsonToModeConfig(modeName, obj)
    }

    /**
     * The elvis covers the null soundUri that a stored override without a sound produces.
     */
    fun selectedModeSoundUri(context: Context): String {
        return selectedModeConfig(context).soundUri ?: defaultAlarmSoundUri(context)
    }

    fun selectedWakeAlertPolicy(context: Context): String {
        return selectedModeConfig(context).wakeAlertPolicy
    }

    /**
     * Replaces only this mode's entry and leaves the other modes in the root object untouched.
     */
    fun saveScheduleBlocks(context: Context, modeName: String, blocks: List<ScheduleBlock>) {
        val root = scheduleBlocksRoot(context)
        root.put(modeName, ScheduleBlock.listToJson(blocks))
        prefs(context).edit().putString(KEY_MODE_BLOCKS, root.toString()).apply()
    }

    fun scheduleBlocks(context: Context, modeName: String): List<ScheduleBlock> {
        val arr = scheduleBlocksRoot(context).optJSONArray(modeName) ?: return emptyList()
        return ScheduleBlock.listFromJson(arr)
    }

    fun clearScheduleBlocks(context: Context, modeName: String) {
        val root = scheduleBlocksRoot(context)
        root.remove(modeName)
        prefs(context).edit().putString(KEY_MODE_BLOCKS, root.toString()).apply()
    }

    /**
     * Stores the ids as given; selectedActivities trims them and drops blanks when reading.
     */
    fun saveSelectedActivities(context: Context, modeName: String, activityIds: List<String>) {
        val root = selectedActivitiesRoot(context)
        root.put(modeName, JSONArray(activityIds))
        prefs(context).edit().putString(KEY_MODE_ACTIVITIES, root.toString()).apply()
    }

    fun selectedActivities(context: Context, modeName: String): List<String> {
        val arr = selectedActivitiesRoot(context).optJSONArray(modeName) ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                val value = arr.optString(i).trim()
                if (value.isNotEmpty()) add(value)
            }
        }
    }

    /**
     * Precedence: blocks saved for the mode, then blocks generated from the selected activities
     * (the mode's own, or else the preset's), then routine windows plus a sleep block.
     */
    fun activeScheduleBlocks(context: Context): List<ScheduleBlock> {
        val cfg = selectedModeConfig(context)
        val modeName = cfg.modeName
        val custom = scheduleBlocks(context, modeName)
        if (custom.isNotEmpty()) return custom

        val preset = ModePresets.byName(modeName)
        val selected = selectedActivities(context, modeName).ifEmpty {
            preset?.selectedActivities ?: emptyList()
        }
        // Unparsable times read as 0, i.e. midnight.
        val wakeMinute = parseMinuteOfDay(cfg.wakeTime)
        val sleepMinute = parseMinuteOfDay(cfg.sleepTime)
        if (selected.isNotEmpty()) {
            return ScheduleGenerator.generate(selected, wakeMinute, sleepMinute, modeName)
        }

        val windows = ModeRoutineWindows.forMode(modeName, cfg.routine)
        val fromRoutine = windows.map { w ->
            ScheduleBlock(
                id = w.id,
                title = w.title,
                activityId = inferActivityIdForTitle(w.title),
                startMinute = w.startMinute,
                endMinute = w.endMinute,
                taskList = w.tasks,
                completedTasks = emptyList()
            )
        }
        // Runs from the sleep time to the wake time, so with 22:30 and 06:30 it starts at minute
        // 1350 and ends at 390, crossing midnight.
        val sleepBlock = ScheduleBlock(
            id = "${modeName}_sleep",
            title = "Spánok",
            activityId = "sleep",
            startMinute = sleepMinute,
            endMinute = wakeMinute,
            taskList = emptyList(),
            completedTasks = emptyList()
        )
        return fromRoutine + sleepBlock
    }

    /**
     * When no block contains the minute, the first block is returned; the result is null only when
     * there are no blocks at all.
     */
    fun activeScheduleBlockAt(context: Context, minuteOfDay: Int): ScheduleBlock? {
        val blocks = activeScheduleBlocks(context)
        return blocks.firstOrNull { it.contains(minuteOfDay) } ?: blocks.firstOrNull()
    }

    /**
     * Completion is tracked per day as keys of the form "blockId|task" in today's
     * "completedTaskKeys" array; with no record for today the answer is false.
     */
    fun isTaskCompletedToday(context: Context, blockId: String, task: String): Boolean {
        val today = getTodayJson(context) ?: return false
        val arr = today.optJSONArray("completedTaskKeys") ?: return false
        val key = "$blockId|$task"
        for (i in 0 until arr.length()) {
            if (arr.optString(i) == key) return true
        }
        return false
    }

    fun setTaskCompletedToday(
        context: Context,
        blockId: String,
        task: String,
        completed: Boolean,
        totalTaskCount: Int
    ) {
        // The update runs inside mutateToday, so the consistency score is recomputed and saved
        // before the aggregates are refreshed.
        mutateToday(context, AppPrefsSetTaskCompletedTodayLambda(blockId, task, completed, totalTaskCount))
        refreshAggregates(context)
    }

    /**
     * Sets today's total and resyncs the completed count with the stored keys, capped at the total.
     */
    fun refreshTaskTotalsForToday(context: Context, totalTaskCount: Int) {
        mutateToday(context, AppPrefsRefreshTaskTotalsForTodayLambda(totalTaskCount))
        refreshAggregates(context)
    }

    /**
     * Example: 2 of 5 tasks gives 40; no record today or a total of 0 gives 0.
     */
    fun dailyCompletionPercent(context: Context): Int {
        val today = getTodayJson(context) ?: return 0
        val total = today.optInt("taskTotal", 0)
        val completed = today.optInt("taskCompleted", 0)
        if (total <= 0) return 0
        return (completed * 100f / total).toInt().coerceIn(0, 100)
    }

    /**
     * Takes the last 7 recorded days, not calendar days, since "yyyy-MM-dd" keys sort
     * chronologically as strings; days without tasks are skipped, so 100 % and 50 % average to 75.
     */
    fun weeklyCompletionPercent(context: Context): Int {
        val week = dailyStats(context).sortedBy { it.dayKey }.takeLast(7).filter { it.taskTotal > 0 }
        if (week.isEmpty()) return 0
        val avg = week.map { it.taskCompletionPercent }.average()
        return avg.toInt().coerceIn(0, 100)
    }

    /**
     * Longest run of days at or above 70 % completion; a day with no tasks breaks the run.
     */
    fun bestCompletionStreak(context: Context): Int {
        var best = 0
        var current = 0
        dailyStats(context).sortedBy { it.dayKey }.forEach { day ->
            if (day.taskTotal <= 0 || day.taskCompletionPercent < 70) current = 0
            else {
                current += 1
                if (current > best) best = current
            }
        }
        return best
    }

    /**
     * Counts back from the latest recorded day; if today already has a record but no tasks, the
     * streak is 0.
     */
    fun currentCompletionStreak(context: Context): Int {
        dailyStats(context).sortedBy { it.dayKey }.asReversed().let { ordered ->
            var streak = 0
            for (day in ordered) {
                if (day.taskTotal <= 0 || day.taskCompletionPercent < 70) break
                streak += 1
            }
            return streak
        }
    }

    /**
     * Aliases that forward to the record functions below.
     */
    fun markSnoozeUsed(context: Context) = recordSnoozeUsed(context)
    fun markDisciplineDay(context: Context) = recordRoutineCompleted(context)

    fun recordAppOpen(context: Context) {
        mutateToday(context) { day -> day.put("appOpened", true) }
        refreshAggregates(context)
    }

    fun recordRoutineCompleted(context: Context) {
        mutateToday(context) { day -> day.put("routineCompleted", true) }
        refreshAggregates(context)
    }

    /**
     * Compares the check-in's minute of day with the planned sleep time on a 24-hour circle;
     * within 45 minutes counts as on time.
     */
    fun recordBedtimeCheckin(context: Context, checkinMillis: Long = System.currentTimeMillis()) {
        val target = parseMinuteOfDay(sleepTime(context))
        val checkMinute = minuteOfDayFromMillis(checkinMillis)
        val deviation = circularDeviationMinutes(checkMinute, target)
        mutateToday(context) { day ->
            val prevDeviation = day.optInt("sleepDeviation", 120)
            // The better of two check-ins is kept only if an earlier one was already on time;
            // otherwise the latest deviation replaces the stored one.
            val combinedDeviation =
                if (day.optBoolean("bedtimeOnTime", false)) minOf(prevDeviation, deviation) else deviation
            day.put("sleepDeviation", combinedDeviation)
            day.put("bedtimeOnTime", combinedDeviation <= 45)
        }
        refreshAggregates(context)
    }

    /**
     * The start is also stored outside the day records so that recordAlarmStopped can find it even
     * when the stop happens on a later date.
     */
    fun recordAlarmStarted(context: Context, minuteOfDay: Int, startMillis: Long = System.currentTimeMillis()) {
        prefs(context).edit()
            .putLong(KEY_ALARM_START_MS, startMillis)
            .putInt(KEY_ALARM_START_MINUTE, minuteOfDay)
            .apply()
        mutateToday(context) { day ->
            day.put("alarmStarted", true)
            day.put("lastAlarmStartMillis", startMillis)
        }
        refreshAggregates(context)
    }

    /**
     * A stop earns wakeSniper and wakeOnTime only when it comes within 150 seconds and 5 clock
     * minutes of the start with no snooze today; with no stored start both measures become
     * Int.MAX_VALUE and the test fails.
     */
    fun recordAlarmStopped(context: Context, stopMillis: Long = System.currentTimeMillis()) {
        val prefs = prefs(context)
        val startMs = prefs.getLong(KEY_ALARM_START_MS, 0L)
        val startMinute = prefs.getInt(KEY_ALARM_START_MINUTE, -1)
        val durationSeconds = if (startMs > 0L) ((stopMillis - startMs) / 1000L).toInt() else Int.MAX_VALUE
        val stopMinute = minuteOfDayFromMillis(stopMillis)
        // Example: a start at 06:30:00 and a stop at 06:31:40 give 100 seconds and 1 minute, which
        // qualifies.
        val reactionMinutes = if (startMinute >= 0) (stopMinute - startMinute).coerceAtLeast(0) else Int.MAX_VALUE

        mutateToday(context) { day ->
            val noSnooze = day.optInt("snoozeCount", 0) == 0
            val oneStop = durationSeconds <= 150
            val wakeWindowMinutes = reactionMinutes <= 5
            // Only ever sets the flags to true; a failed test leaves any earlier value in place.
            if (oneStop && wakeWindowMinutes && noSnooze) {
                day.put("wakeSniper", true)
                day.put("wakeOnTime", true)
            }
        }
        // Clearing the pending start keeps a second stop from measuring against the same alarm.
        prefs.edit().remove(KEY_ALARM_START_MS).remove(KEY_ALARM_START_MINUTE).apply()
        refreshAggregates(context)
    }

    /**
     * Increments today's snooze count and clears wakeSniper; wakeOnTime is left as it was.
     */
    fun recordSnoozeUsed(context: Context) {
        mutateToday(context) { day ->
            day.put("snoozeCount", day.optInt("snoozeCount", 0) + 1)
            day.put("wakeSniper", false)
        }
        refreshAggregates(context)
    }

    fun todayConsistencyScore(context: Context): Int {
        val today = getTodayJson(context) ?: return 0
        return today.optInt("consistencyScore", 0)
    }

    /**
     * Records with a blank date are dropped.
     */
    fun dailyStats(context: Context): List<DailyStats> {
        return dayStatsArray(context).mapNotNull { parseDailyStats(it) }
    }

    /**
     * Clears statistics, aggregates and the pending alarm start; lessons, lists and settings stay,
     * and the aggregate getters return their defaults again.
     */
    fun resetProgress(context: Context) {
        prefs(context).edit()
            .remove(KEY_DAY_STATS)
            .remove(KEY_STREAK)
            .remove(KEY_WEEKLY_CONSISTENCY)
            .remove(KEY_MOMENTUM)
            .remove(KEY_MOMENTUM_LABEL)
            .remove(KEY_ALARM_START_MS)
            .remove(KEY_ALARM_START_MINUTE)
            .apply()
    }

    /**
     * Rebuilds the four stored aggregates from the full sorted day history after every recorded
     * event.
     */
    private fun refreshAggregates(context: Context) {
        val history = dailyStats(context).sortedBy { it.dayKey }
        // Streak counts the latest consecutive days with a started alarm and no snooze.
        var streak = 0
        for (day in history.asReversed()) {
            if (day.snoozeCount != 0 || !day.alarmStarted) break
            streak += 1
        }

        // Last 7 records, so gaps between dates are not counted as missed days.
        val lastWeek = history.takeLast(7)
        val weeklyConsistency = if (lastWeek.isEmpty()) 0
        else lastWeek.map { it.consistencyScore }.average().toInt()

        // Task completion weighs 40 %, on-time wake, no-snooze and routine days 20 % each.
        val momentum = if (lastWeek.isEmpty()) 0 else {
            // Only days with tasks count towards completion; if none have tasks, this part
            // contributes 0.
            val completionAvg = lastWeek
                .filter { it.taskTotal > 0 }
                .takeIf { it.isNotEmpty() }
                ?.map { it.taskCompletionPercent.toDouble() }
                ?.average() ?: 0.0
            // Example: 7 days with completion average 80, 4 on-time wakes, 5 no-snooze alarm days
            // and 7 routine days give 32 + 11.43 + 14.29 + 20 = 77.7, stored as 77.
            val wakeAvg = lastWeek.count { it.wakeOnTime }.toDouble() * 100.0 / lastWeek.size.toDouble()
            val noSnoozeAvg =
                lastWeek.count { it.snoozeCount == 0 && it.alarmStarted }.toDouble() * 100.0 / lastWeek.size.toDouble()
            val routineAvg = lastWeek.count { it.routineCompleted }.toDouble() * 100.0 / lastWeek.size.toDouble()
            (
                completionAvg * 0.40 +
                    wakeAvg * 0.20 +
                    noSnoozeAvg * 0.20 +
                    routineAvg * 0.20
                ).toInt().coerceIn(0, 100)
        }

        // With 77 the label falls in the 61–80 band.
        val label = when {
            momentum >= 81 -> "Vrchol"
            momentum >= 61 -> "Silné"
            momentum >= 31 -> "Rozbieha sa"
            else -> "Nízke"
        }

        prefs(context).edit()
            .putInt(KEY_STREAK, streak)
            .putInt(KEY_WEEKLY_CONSISTENCY, weeklyConsistency)
            .putInt(KEY_MOMENTUM, momentum)
            .putString(KEY_MOMENTUM_LABEL, label)
            .apply()
    }

    /**
     * A string that fails to parse reads as empty, so the next mutateToday stores only today's
     * record.
     */
    private fun dayStatsArray(context: Context): List<JSONObject> {
        val raw = prefs(context).getString(KEY_DAY_STATS, null) ?: return emptyList()
        return runCatching {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) add(arr.getJSONObject(i))
            }
        }.getOrDefault(emptyList())
    }

    private fun saveDayStats(context: Context, stats: List<JSONObject>) {
        val arr = JSONArray()
        // Keeps the 180 latest records by date string and drops older ones.
        stats.sortedBy { it.optString("date") }.takeLast(180).forEach { arr.put(it) }
        prefs(context).edit().putString(KEY_DAY_STATS, arr.toString()).apply()
    }

    /**
     * Finds today's record by local date, or starts one with neutral defaults, applies the update,
     * recomputes the score and saves the whole array.
     */
    private fun mutateToday(context: Context, update: (JSONObject) -> Unit) {
        val dayKey = dayKey(System.currentTimeMillis())
        // The date key uses local time while dayIndex counts UTC days, so near midnight the two
        // can point at different days.
        val dayIdx = dayIndex(System.currentTimeMillis())
        val all = dayStatsArray(context).toMutableList()
        val idx = all.indexOfFirst { it.optString("date") == dayKey }
        val today = if (idx >= 0) all[idx] else {
            JSONObject().apply {
                put("date", dayKey)
                put("dayIndex", dayIdx)
                put("appOpened", false)
                put("snoozeCount", 0)
                put("alarmStarted", false)
                put("wakeOnTime", false)
                put("wakeSniper", false)
                put("bedtimeOnTime", false)
                put("routineCompleted", false)
                put("sleepDeviation", 120)
                put("consistencyScore", 0)
            }
        }
        update(today)
        // Recomputing after every update keeps the score in line with the flags the update
        // changed.
        today.put("consistencyScore", computeConsistency(today))
        if (idx >= 0) all[idx] = today else all.add(today)
        saveDayStats(context, all)
    }

    /**
     * Null when nothing has been recorded today.
     */
    private fun getTodayJson(context: Context): JSONObject? {
        val dayKey = dayKey(System.currentTimeMillis())
        return dayStatsArray(context).firstOrNull { it.optString("date") == dayKey }
    }

    private fun parseDailyStats(json: JSONObject): DailyStats? {
        val date = json.optString("date", "")
        if (date.isBlank()) return null
        return DailyStats(
            dayKey = date,
            dayIndex = json.optInt("dayIndex", 0),
            appOpened = json.optBoolean("appOpened", false),
            snoozeCount = json.optInt("snoozeCount", 0),
            alarmStarted = json.optBoolean("alarmStarted", false),
            wakeOnTime = json.optBoolean("wakeOnTime", false),
            wakeSniper = json.optBoolean("wakeSniper", false),
            bedtimeOnTime = json.optBoolean("bedtimeOnTime", false),
            routineCompleted = json.optBoolean("routineCompleted", false),
            sleepDeviationMinutes = json.optInt("sleepDeviation", 120),
            consistencyScore = json.optInt("consistencyScore", 0),
            taskTotal = json.optInt("taskTotal", 0),
            taskCompleted = json.optInt("taskCompleted", 0)
        )
    }

    /**
     * Example: app opened, woke on time and alarm started with no snooze gives 15 + 25 + 10 = 50;
     * the full 100 needs all five bonuses.
     */
    private fun computeConsistency(day: JSONObject): Int {
        var score = 0
        if (day.optBoolean("appOpened", false)) score += 15
        if (day.optBoolean("wakeOnTime", false)) score += 25
        if (day.optBoolean("bedtimeOnTime", false)) score += 25
        if (day.optBoolean("routineCompleted", false)) score += 25
        if (day.optInt("snoozeCount", 0) == 0 && day.optBoolean("alarmStarted", false)) score += 10
        // With 3 or more snoozes the no-snooze bonus is already lost, and 10 more is taken off
        // before clamping at 0.
        if (day.optInt("snoozeCount", 0) >= 3) score -= 10
        return score.coerceIn(0, 100)
    }

    /**
     * Uses the device's default time zone.
     */
    private fun minuteOfDayFromMillis(timeMillis: Long): Int {
        val cal = Calendar.getInstance().apply { timeInMillis = timeMillis }
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
    }

    private fun parseMinuteOfDay(raw: String): Int {
        return parseMinuteFlexible(raw) ?: 0
    }

    // Accepts "H:MM"/"HH:MM" or three/four digits such as "730" or "0730".
    private fun parseMinuteFlexible(raw: String): Int? {
        val text = raw.trim()
        if (text.isEmpty()) return null
        // Colon form: "7:05" and "07:5" both give 425; "24:00" is rejected here.
        if (text.contains(":")) {
            val parts = text.split(":")
            if (parts.size != 2) return null
            val h = parts[0].toIntOrNull() ?: return null
            val m = parts[1].toIntOrNull() ?: return null
            if (h !in 0..23 || m !in 0..59) return null
            return h * 60 + m
        }

        // Non-digits are dropped, so "7.30" becomes "730" and gives 450; five or more digits are
        // rejected.
        val digits = text.filter { it.isDigit() }
        if (digits.isEmpty()) return null
        val hourPartLen = when (digits.length) {
            3 -> 1
            4 -> 2
            else -> return null
        }
        val h = digits.substring(0, hourPartLen).toIntOrNull() ?: return null
        val m = digits.substring(hourPartLen, hourPartLen + 2).toIntOrNull() ?: return null
        // In digit form, "2400" is accepted as midnight.
        if (h == 24 && m == 0) return 0
        if (h !in 0..23 || m !in 0..59) return null
        return h * 60 + m
    }

    /**
     * Example: 23:50 (1430) against 00:10 (10) differs by 1420, and the result is 1440 - 1420 =
     * 20.
     */
    private fun circularDeviationMinutes(actual: Int, planned: Int): Int {
        val diff = abs(actual - planned)
        return minOf(diff, 1440 - diff)
    }

    private fun dayKey(timeMillis: Long): String {
        // A new formatter per call in the default time zone; the ISO-style pattern makes string
        // order match date order.
        return java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timeMillis)
    }

    // Whole days since the epoch.
    private fun dayIndex(timeMillis: Long): Int {
        // Day boundaries fall at UTC midnight, not local midnight.
        return (timeMillis / (24L * 60L * 60L * 1000L)).toInt()
    }

    /**
     * A missing or unparsable root gives an empty object, so the next save replaces whatever was
     * stored.
     */
    private fun modeOverridesRoot(context: Context): JSONObject {
        val raw = prefs(context).getString(KEY_MODE_OVERRIDES, null) ?: return JSONObject()
        return runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
    }

    private fun scheduleBlocksRoot(context: Context): JSONObject {
        val raw = prefs(context).getString(KEY_MODE_BLOCKS, null) ?: return JSONObject()
        return runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
    }

    private fun selectedActivitiesRoot(context: Context): JSONObject {
        val raw = prefs(context).getString(KEY_MODE_ACTIVITIES, null) ?: return JSONObject()
        return runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
    }

    /**
     * The first matching branch wins, so order matters. "Evening workout" yields "rest", and the
     * work branch skips "workout", so "Workout" yields "exercise".
     */
    private fun inferActivityIdForTitle(title: String): String {
        // Matching is on lowercase substrings; for example "Family dinner" reaches no earlier
        // branch and yields "family".
        val source = title.lowercase(Locale.US)
        return when {
            source.contains("sleep") || source.contains("spán") -> "sleep"
            source.contains("morning") || source.contains("rán") || source.contains("ráno") -> "personal"
            source.contains("evening") || source.contains("wind") || source.contains("večer") || source.contains("zvoľnenie") -> "rest"
            source.contains("study") || source.contains("class") || source.contains("štud") || source.contains("vyučovanie") -> "study"
            (source.contains("work") && !source.contains("workout")) || source.contains("focus") || source.contains("office") || source.contains("prác") || source.contains("pracovný") || source.contains("sústreden") -> "work"
            source.contains("recovery") || source.contains("rest") || source.contains("regener") || source.contains("oddych") -> "rest"
            source.contains("workout") || source.contains("performance") || source.contains("tréning") || source.contains("výkon") -> "exercise"
            source.contains("meal") || source.contains("jedlo") -> "meal"
            source.contains("creative") || source.contains("build") || source.contains("kreatív") || source.contains("tvoriv") -> "work"
            source.contains("family") || source.contains("rodin") -> "family"
            source.contains("kid") || source.contains("deti") || source.contains("detí") -> "kids"
            else -> "personal"
        }
    }

    /**
     * Splits on commas and bullets and drops blanks, so "a • b, c" gives a, b and c.
     */
    private fun splitRoutine(routine: String): List<String> {
        return routine.split(',', '•').map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * The mode name is not written because it is the property name under which the object is
     * stored; a blank sound URI is omitted.
     */
    private fun toJson(config: ModeConfig): JSONObject {
        return JSONObject().apply {
            put("wakeTime", config.wakeTime)
            put("sleepTime", config.sleepTime)
            put("sleepGoal", config.sleepGoal.toDouble())
            val routineArr = JSONArray()
            config.routine.forEach { routineArr.put(it) }
            put("routine", routineArr)
            put("notifications", config.notifications)
            put("workday", config.workdayEnabled)
            put("weekend", config.weekendEnabled)
            if (!config.soundUri.isNullOrBlank()) put("soundUri", config.soundUri)
            put("wakeAlertPolicy", sanitizeWakePolicy(config.wakeAlertPolicy))
            put("dayAlertPolicy", sanitizeDayPolicy(config.dayAlertPolicy))
            put("hydrationAlertPolicy", sanitizeHydrationPolicy(config.hydrationAlertPolicy))
        }
    }

    /**
     * Accepts the routine either as a JSON array or as a comma string; an empty routine is
     * replaced by a single default item.
     */
    private fun jsonToModeConfig(modeName: String, obj: JSONObject): ModeConfig? {
        val wake = obj.optString("wakeTime", "")
        val sleep = obj.optString("sleepTime", "")
        if (wake.isBlank() || sleep.isBlank()) return null
        val routineArr = obj.optJSONArray("routine")
        val routine = routineArr?.let {
            buildList {
                for (i in 0 until it.length()) {
                    val value = it.optString(i).trim()
                    if (value.isNotEmpty()) add(value)
                }
            }
        } ?: splitRoutine(obj.optString("routine", ""))
        return ModeConfig(
            modeName = modeName,
            wakeTime = wake,
            sleepTime = sleep,
            sleepGoal = obj.optDouble("sleepGoal", 8.0).toFloat(),
            routine = routine.ifEmpty { listOf("Ranné sústredenie") },
            notifications = obj.optString("notifications", "medium"),
            workdayEnabled = obj.optBoolean("workday", true),
            weekendEnabled = obj.optBoolean("weekend", true),
            soundUri = obj.optString("soundUri").ifBlank { null },
            wakeAlertPolicy = sanitizeWakePolicy(obj.optString("wakeAlertPolicy", "ring")),
            dayAlertPolicy = sanitizeDayPolicy(obj.optString("dayAlertPolicy", "push")),
            hydrationAlertPolicy = sanitizeHydrationPolicy(obj.optString("hydrationAlertPolicy", "push"))
        )
    }

    /**
     * Matching ignores case and stores lowercase, so "RING" becomes "ring" and any unknown value
     * becomes "ring".
     */
    private fun sanitizeWakePolicy(policy: String): String {
        return when (policy.lowercase(Locale.US)) {
            "silent", "push", "ring", "vibrate" -> policy.lowercase(Locale.US)
            else -> "ring"
        }
    }

    /**
     * Day and hydration policies do not allow "ring", so "ring" becomes "push" here.
     */
    private fun sanitizeDayPolicy(policy: String): String {
        return when (policy.lowercase(Locale.US)) {
            "silent", "push", "vibrate" -> policy.lowercase(Locale.US)
            else -> "push"
        }
    }

    private fun sanitizeHydrationPolicy(policy: String): String {
        return when (policy.lowercase(Locale.US)) {
            "silent", "push", "vibrate" -> policy.lowercase(Locale.US)
            else -> "push"
        }
    }
}

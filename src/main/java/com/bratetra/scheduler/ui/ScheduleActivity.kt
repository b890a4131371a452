/*
 * Shows and saves the schedule form for one mode: wake and sleep times, a sleep-goal slider,
 * workday and weekend toggles, routine, notification intensity, alarm sound and alert policies.
 * The companion factories put a mode's current values, and for presets also the preset's own
 * values, into intent extras. onCreate binds the views, builds a ModeConfig from those extras
 * (falling back to AppPrefs) and loads it into the form. Saving normalizes the times and rejects a
 * sleep window that misses the goal. It asks for confirmation before switching modes, then writes
 * the mode, schedule and override to AppPrefs and replaces the wake alarm. Fields such as
 * selectedSoundUri, hydrationPolicy and defaultConfig carry state from the form load to the save.
 */
package com.bratetra.scheduler.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.alarm.AlarmScheduler
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.ModeNames
import com.bratetra.scheduler.data.ModePresets
import kotlin.math.abs

class ScheduleActivity : AppCompatActivity() {
    companion object {
        /**
         * Carries no extras, so loadInitialValues takes every value, and the mode name, from
         * AppPrefs.
         */
        fun defaultIntent(context: Context): Intent = Intent(context, ScheduleActivity::class.java)

        /**
         * If modeName matches a preset, the current values come from AppPrefs.effectiveModeConfig
         * and the preset's own values are attached as defaults, which shows the reset button. With
         * no matching preset, the selected mode's config is used and no defaults are attached.
         */
        fun adjustModeIntent(context: Context, modeName: String): Intent {
            val intent = defaultIntent(context)
            val preset = ModePresets.byName(modeName)
            val config = preset?.let { AppPrefs.effectiveModeConfig(context, it) } ?: AppPrefs.selectedModeConfig(context)
            intent.putExtra(EXTRA_MODE_NAME, modeName)
            intent.putExtra(EXTRA_WAKE_TIME, config.wakeTime)
            intent.putExtra(EXTRA_SLEEP_TIME, config.sleepTime)
            intent.putExtra(EXTRA_SLEEP_GOAL, config.sleepGoal)
            intent.putExtra(EXTRA_WORKDAY, config.workdayEnabled)
            intent.putExtra(EXTRA_WEEKEND, config.weekendEnabled)
            // Joined with " • " so that splitRoutine can split the text back on the bullet.
            intent.putExtra(EXTRA_ROUTINE_TEXT, config.routine.joinToString(" • "))
            intent.putExtra(EXTRA_NOTIFICATIONS, config.notifications)
            intent.putExtra(EXTRA_SOUND_URI, config.soundUri)
            intent.putExtra(EXTRA_WAKE_ALERT_POLICY, config.wakeAlertPolicy)
            intent.putExtra(EXTRA_DAY_ALERT_POLICY, config.dayAlertPolicy)
            intent.putExtra(EXTRA_HYDRATION_ALERT_POLICY, config.hydrationAlertPolicy)
            intent.putExtra(EXTRA_GO_HOME_AFTER_SAVE, true)
            preset?.let {
                intent.putExtra(EXTRA_HAS_DEFAULTS, true)
                intent.putExtra(EXTRA_DEFAULT_WAKE_TIME, it.wakeTime)
                intent.putExtra(EXTRA_DEFAULT_SLEEP_TIME, it.sleepTime)
                // The preset's sleepHours becomes the default sleep goal.
                intent.putExtra(EXTRA_DEFAULT_SLEEP_GOAL, it.sleepHours)
                intent.putExtra(EXTRA_DEFAULT_WORKDAY, it.workdayEnabled)
                intent.putExtra(EXTRA_DEFAULT_WEEKEND, it.weekendEnabled)
                intent.putExtra(EXTRA_DEFAULT_ROUTINE_TEXT, it.routine.joinToString(" • "))
                intent.putExtra(EXTRA_DEFAULT_NOTIFICATIONS, it.notifications)
                intent.putExtra(EXTRA_DEFAULT_SOUND_URI, it.defaultSoundUri)
                intent.putExtra(EXTRA_DEFAULT_WAKE_ALERT_POLICY, it.wakeAlertPolicy)
                intent.putExtra(EXTRA_DEFAULT_DAY_ALERT_POLICY, it.dayAlertPolicy)
                intent.putExtra(EXTRA_DEFAULT_HYDRATION_ALERT_POLICY, it.hydrationAlertPolicy)
            }
            return intent
        }

        /**
         * Loads the selected mode's config but labels it "Custom Mode" and attaches no defaults
         * and no go-home flag. The reset button stays hidden and the activity stays open after
         * saving. If the stored selected mode is not "Custom Mode", saving asks to confirm a mode
         * change.
         */
        fun customModeIntent(context: Context): Intent {
            val intent = defaultIntent(context)
            val custom = AppPrefs.selectedModeConfig(context)
            intent.putExtra(EXTRA_MODE_NAME, "Custom Mode")
            intent.putExtra(EXTRA_WAKE_TIME, custom.wakeTime)
            intent.putExtra(EXTRA_SLEEP_TIME, custom.sleepTime)
            intent.putExtra(EXTRA_SLEEP_GOAL, custom.sleepGoal)
            intent.putExtra(EXTRA_WORKDAY, custom.workdayEnabled)
            intent.putExtra(EXTRA_WEEKEND, custom.weekendEnabled)
            intent.putExtra(EXTRA_ROUTINE_TEXT, custom.routine.joinToString(" • "))
            intent.putExtra(EXTRA_NOTIFICATIONS, custom.notifications)
            intent.putExtra(EXTRA_SOUND_URI, custom.soundUri)
            intent.putExtra(EXTRA_WAKE_ALERT_POLICY, custom.wakeAlertPolicy)
            intent.putExtra(EXTRA_DAY_ALERT_POLICY, custom.dayAlertPolicy)
            intent.putExtra(EXTRA_HYDRATION_ALERT_POLICY, custom.hydrationAlertPolicy)
            return intent
        }

        /**
         * Private keys, so only these factories build the extras that loadInitialValues reads.
         */
        private const val EXTRA_MODE_NAME = "extra_mode_name"
        private const val EXTRA_WAKE_TIME = "extra_wake_time"
        private const val EXTRA_SLEEP_TIME = "extra_sleep_time"
        private const val EXTRA_SLEEP_GOAL = "extra_sleep_goal"
        private const val EXTRA_WORKDAY = "extra_workday"
        private const val EXTRA_WEEKEND = "extra_weekend"
        private const val EXTRA_ROUTINE_TEXT = "extra_routine_text"
        private const val EXTRA_NOTIFICATIONS = "extra_notifications"
        private const val EXTRA_SOUND_URI = "extra_sound_uri"
        private const val EXTRA_WAKE_ALERT_POLICY = "extra_wake_alert_policy"
        private const val EXTRA_DAY_ALERT_POLICY = "extra_day_alert_policy"
        private const val EXTRA_HYDRATION_ALERT_POLICY = "extra_hydration_alert_policy"
        private const val EXTRA_GO_HOME_AFTER_SAVE = "extra_go_home_after_save"
        /**
         * Only when this is true are the EXTRA_DEFAULT_* keys read.
         */
        private const val EXTRA_HAS_DEFAULTS = "extra_has_defaults"
        private const val EXTRA_DEFAULT_WAKE_TIME = "extra_default_wake_time"
        private const val EXTRA_DEFAULT_SLEEP_TIME = "extra_default_sleep_time"
        private const val EXTRA_DEFAULT_SLEEP_GOAL = "extra_default_sleep_goal"
        private const val EXTRA_DEFAULT_WORKDAY = "extra_default_workday"
        private const val EXTRA_DEFAULT_WEEKEND = "extra_default_weekend"
        private const val EXTRA_DEFAULT_ROUTINE_TEXT = "extra_default_routine_text"
        private const val EXTRA_DEFAULT_NOTIFICATIONS = "extra_default_notifications"
        private const val EXTRA_DEFAULT_SOUND_URI = "extra_default_sound_uri"
        private const val EXTRA_DEFAULT_WAKE_ALERT_POLICY = "extra_default_wake_alert_policy"
        private const val EXTRA_DEFAULT_DAY_ALERT_POLICY = "extra_default_day_alert_policy"
        private const val EXTRA_DEFAULT_HYDRATION_ALERT_POLICY = "extra_default_hydration_alert_policy"
    }

    private lateinit var etWake: EditText
    private lateinit var etSleep: EditText
    private lateinit var seekGoal: SeekBar
    private lateinit var tvGoal: TextView
    private lateinit var cbWork: CheckBox
    private lateinit var cbWeekend: CheckBox
    private lateinit var etRoutine: EditText
    private lateinit var etNotifications: EditText
    private lateinit var spWakePolicy: Spinner
    private lateinit var spDayPolicy: Spinner
    private lateinit var tvPreview: TextView
    private lateinit var tvMode: TextView
    private lateinit var btnSave: Button
    private lateinit var btnResetDefaults: Button

    /**
     * A null value means no explicit choice; saving replaces it with
     * AppPrefs.defaultAlarmSoundUri.
     */
    private var selectedSoundUri: String? = null
    /**
     * No control edits this; it carries the loaded policy through to the saved override.
     */
    private var hydrationPolicy: String = "push"
    /**
     * Non-null only when the intent carried preset defaults; it controls both the reset button's
     * visibility and what the button restores.
     */
    private var defaultConfig: AppPrefs.ModeConfig? = null
    private var modeName: String = "Custom Mode"
    /**
     * True only for intents from adjustModeIntent; it decides whether a save returns to
     * HomeActivity.
     */
    private var goHomeAfterSave: Boolean = false

    /**
     * Registered as a field initializer so that registration happens before the activity starts. A
     * cancelled pick leaves the current sound unchanged. Picking the silent entry returns no URI,
     * so selectedSoundUri becomes null, the same as clearing it.
     */
    private val ringtonePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult
            // API 33 and later use the typed getParcelableExtra; older versions need the
            // deprecated untyped form.
            val uri =
                if (Build.VERSION.SDK_INT >= 33) {
                    result.data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                }
            selectedSoundUri = uri?.toString()
        }

    /**
     * bindViews must come before loadInitialValues, which writes into the lateinit views. The seek
     * listener is attached after loading, but applyConfigToForm refreshes the texts itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_schedule)
        UiTheme.apply(this)

        bindViews()
        loadInitialValues()
        setupInteractions()
        Navigation.wire(this)
    }

    /**
     * Any lateinit view read before this runs would throw UninitializedPropertyAccessException.
     */
    private fun bindViews() {
        etWake = findViewById(R.id.etWakeTime)
        etSleep = findViewById(R.id.etSleepTime)
        seekGoal = findViewById(R.id.seekSleepGoal)
        tvGoal = findViewById(R.id.tvSleepGoal)
        cbWork = findViewById(R.id.cbWorkday)
        cbWeekend = findViewById(R.id.cbWeekend)
        etRoutine = findViewById(R.id.etRoutineName)
        etNotifications = findViewById(R.id.etNotifications)
        spWakePolicy = findViewById(R.id.spWakePolicy)
        spDayPolicy = findViewById(R.id.spDayPolicy)
        tvPreview = findViewById(R.id.tvReminderPreview)
        tvMode = findViewById(R.id.tvScheduleMode)
        btnSave = findViewById(R.id.btnSaveSchedule)
        btnResetDefaults = findViewById(R.id.btnResetModeDefaults)
    }

    private fun loadInitialValues() {
        // Uses the extra first, then the selected mode from AppPrefs; a blank result becomes
        // "Custom Mode".
        modeName = intent.getStringExtra(EXTRA_MODE_NAME) ?: AppPrefs.selectedMode(this).ifBlank { "Custom Mode" }
        goHomeAfterSave = intent.getBooleanExtra(EXTRA_GO_HOME_AFTER_SAVE, false)
        // Each missing default extra falls back to a literal, for example 06:30 wake, 22:30 sleep
        // and an 8-hour goal.
        defaultConfig =
            if (intent.getBooleanExtra(EXTRA_HAS_DEFAULTS, false)) {
                AppPrefs.ModeConfig(
                    modeName = modeName,
                    wakeTime = intent.getStringExtra(EXTRA_DEFAULT_WAKE_TIME) ?: "06:30",
                    sleepTime = intent.getStringExtra(EXTRA_DEFAULT_SLEEP_TIME) ?: "22:30",
                    sleepGoal = intent.getFloatExtra(EXTRA_DEFAULT_SLEEP_GOAL, 8f),
                    routine = splitRoutine(intent.getStringExtra(EXTRA_DEFAULT_ROUTINE_TEXT) ?: "Ranné sústredenie"),
                    notifications = intent.getStringExtra(EXTRA_DEFAULT_NOTIFICATIONS) ?: "medium",
                    workdayEnabled = intent.getBooleanExtra(EXTRA_DEFAULT_WORKDAY, true),
                    weekendEnabled = intent.getBooleanExtra(EXTRA_DEFAULT_WEEKEND, true),
                    soundUri = intent.getStringExtra(EXTRA_DEFAULT_SOUND_URI),
                    wakeAlertPolicy = intent.getStringExtra(EXTRA_DEFAULT_WAKE_ALERT_POLICY) ?: "ring",
                    dayAlertPolicy = intent.getStringExtra(EXTRA_DEFAULT_DAY_ALERT_POLICY) ?: "push",
                    hydrationAlertPolicy = intent.getStringExtra(EXTRA_DEFAULT_HYDRATION_ALERT_POLICY) ?: "push"
                )
            } else {
                null
            }

        // Each string field uses the extra, or the AppPrefs value when the extra is absent; the
        // Float and Boolean getters take the AppPrefs value as their default. The routine falls
        // back to the mode routine, and to the routine name if that is blank.
        applyConfigToForm(
            AppPrefs.ModeConfig(
                modeName = modeName,
                wakeTime = intent.getStringExtra(EXTRA_WAKE_TIME) ?: AppPrefs.wakeTime(this),
                sleepTime = intent.getStringExtra(EXTRA_SLEEP_TIME) ?: AppPrefs.sleepTime(this),
                sleepGoal = intent.getFloatExtra(EXTRA_SLEEP_GOAL, AppPrefs.sleepGoal(this)),
                routine = splitRoutine(intent.getStringExtra(EXTRA_ROUTINE_TEXT) ?: AppPrefs.modeRoutine(this).ifBlank { AppPrefs.routineName(this) }),
                notifications = intent.getStringExtra(EXTRA_NOTIFICATIONS) ?: AppPrefs.modeNotificationIntensity(this),
                workdayEnabled = intent.getBooleanExtra(EXTRA_WORKDAY, AppPrefs.workdaySchedule(this)),
                weekendEnabled = intent.getBooleanExtra(EXTRA_WEEKEND, AppPrefs.weekendSchedule(this)),
                soundUri = intent.getStringExtra(EXTRA_SOUND_URI) ?: AppPrefs.selectedModeSoundUri(this),
                wakeAlertPolicy = intent.getStringExtra(EXTRA_WAKE_ALERT_POLICY) ?: AppPrefs.selectedWakeAlertPolicy(this),
                dayAlertPolicy = intent.getStringExtra(EXTRA_DAY_ALERT_POLICY) ?: AppPrefs.defaultDayAlertPolicy(this),
                hydrationAlertPolicy = intent.getStringExtra(EXTRA_HYDRATION_ALERT_POLICY) ?: AppPrefs.defaultHydrationAlertPolicy(this)
            )
        )

        tvMode.text = getString(R.string.schedule_current_mode, ModeNames.display(modeName))
        btnResetDefaults.visibility = if (defaultConfig != null) View.VISIBLE else View.GONE
    }

    private fun setupInteractions() {
        // Fires on programmatic progress changes too, so the goal label follows both the user and
        // applyConfigToForm.
        seekGoal.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = refreshTexts()
                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            }
        )

        findViewById<Button>(R.id.btnPickRingtone).setOnClickListener {
            openRingtonePicker(selectedSoundUri)
        }

        // Clearing only resets the field; the save then substitutes the default alarm sound.
        findViewById<Button>(R.id.btnClearRingtone).setOnClickListener {
            selectedSoundUri = null
            Toast.makeText(this, R.string.schedule_ringtone_default, Toast.LENGTH_SHORT).show()
        }

        // Only refills the form; nothing is stored until Save.
        btnResetDefaults.setOnClickListener {
            defaultConfig?.let {
                applyConfigToForm(it)
                Toast.makeText(this, R.string.mode_defaults_restored, Toast.LENGTH_SHORT).show()
            }
        }

        btnSave.setOnClickListener { saveSchedule() }
    }

    /**
     * Shows the raw text of the fields, not normalized times. It runs only on slider changes and
     * form loads, not while the user types.
     */
    private fun refreshTexts() {
        tvGoal.text = getString(R.string.sleep_goal, goalValue())
        tvPreview.text =
            getString(R.string.bedtime_reminder, etSleep.text.toString()) + "\n" +
                getString(R.string.wake_reminder, etWake.text.toString())
    }

    /**
     * Blank or unparsable times become 06:30 and 22:30, and the normalized text is written back
     * before checking. Example: wake 06:30, sleep 22:30 and goal 8 give 480 minutes, which passes;
     * a goal of 7.25 expects 435, misses by 45 minutes and shows the dialog without saving.
     */
    private fun saveSchedule() {
        val wake = AppPrefs.normalizeTimeText(etWake.text.toString().ifBlank { "06:30" }) ?: "06:30"
        val sleep = AppPrefs.normalizeTimeText(etSleep.text.toString().ifBlank { "22:30" }) ?: "22:30"
        etWake.setText(wake)
        etSleep.setText(sleep)
        val goal = goalValue()
        if (!isSleepWindowMatchingGoal(wake, sleep, goal)) {
            AlertDialog.Builder(this)
                .setTitle(R.string.schedule_sleep_mismatch_title)
                .setMessage(R.string.schedule_sleep_mismatch_message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
            return
        }

        // Blank routine and notification fields get literal defaults before splitting and saving.
        val routineText = etRoutine.text.toString().ifBlank { "Ranné sústredenie" }
        val notifications = etNotifications.text.toString().ifBlank { "medium" }
        val routine = splitRoutine(routineText)
        val wakePolicy = policyFromWakeSelection(spWakePolicy.selectedItemPosition)
        val dayPolicy = policyFromDaySelection(spDayPolicy.selectedItemPosition)

        // A save for a mode other than the stored selected one needs confirmation. OK saves and
        // resets progress; Cancel saves nothing.
        if (AppPrefs.selectedMode(this) != modeName) {
            AlertDialog.Builder(this)
                .setTitle(R.string.confirm_mode_change_title)
                .setMessage(R.string.confirm_mode_change_message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    persistScheduleWithMode(
                        wake = wake,
                        sleep = sleep,
                        goal = goal,
                        routineText = routineText,
                        notifications = notifications,
                        routine = routine,
                        wakePolicy = wakePolicy,
                        dayPolicy = dayPolicy,
                        resetProgress = true
                    )
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            return
        }

        persistScheduleWithMode(
            wake = wake,
            sleep = sleep,
            goal = goal,
            routineText = routineText,
            notifications = notifications,
            routine = routine,
            wakePolicy = wakePolicy,
            dayPolicy = dayPolicy,
            resetProgress = false
        )
    }

    /**
     * Progress is reset before the new mode is written. The mode, schedule and override are stored
     * before the alarm is scheduled, so they stay saved even when no alarm can be set. The
     * checkbox states are read at call time.
     */
    private fun persistScheduleWithMode(
        wake: String,
        sleep: String,
        goal: Float,
        routineText: String,
        notifications: String,
        routine: List<String>,
        wakePolicy: String,
        dayPolicy: String,
        resetProgress: Boolean
    ) {
        if (resetProgress) {
            AppPrefs.resetProgress(this)
        }

        AppPrefs.saveMode(this, modeName, routine, notifications)
        AppPrefs.saveSchedule(this, wake, sleep, goal, cbWork.isChecked, cbWeekend.isChecked, routineText)

        AppPrefs.saveModeOverride(
            this,
            AppPrefs.ModeConfig(
                modeName = modeName,
                wakeTime = wake,
                sleepTime = sleep,
                sleepGoal = goal,
                routine = routine,
                notifications = notifications,
                workdayEnabled = cbWork.isChecked,
                weekendEnabled = cbWeekend.isChecked,
                soundUri = selectedSoundUri ?: AppPrefs.defaultAlarmSoundUri(this),
                wakeAlertPolicy = wakePolicy,
                dayAlertPolicy = dayPolicy,
                hydrationAlertPolicy = hydrationPolicy
            )
        )

        scheduleWakeAlarm(wake, modeName, selectedSoundUri ?: AppPrefs.defaultAlarmSoundUri(this), wakePolicy)
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and drops the activities above
        // it; finish then closes this one.
        if (goHomeAfterSave) {
            val i = Intent(this, HomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            startActivity(i)
            finish()
        }
    }

    /**
     * Without exact-alarm permission it opens the system settings screen; runCatching swallows a
     * failed launch. It then returns without storing or setting any alarm.
     */
    private fun scheduleWakeAlarm(wakeTime: String, labelMode: String, soundUri: String?, wakePolicy: String) {
        if (!AlarmScheduler.canScheduleExactAlarms(this)) {
            runCatching { startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)) }
            return
        }

        // An unparsable wake time returns silently, with no alarm change.
        val minute = parseMinuteOfDay(wakeTime) ?: return
        val alarms = AppPrefs.getAlarms(this).toMutableList()
        // Replace any previously scheduled wake alarm
        alarms.filter { it.label?.startsWith("Ranné budenie") == true }.forEach { AlarmScheduler.cancel(this, it.id) }
        // Runs after the cancel calls, which need the ids of the old entries.
        alarms.removeAll { it.label?.startsWith("Ranné budenie") == true }

        // Gets a fresh id and repeats on all days through ALL_DAYS_MASK, whatever the workday and
        // weekend checkboxes say.
        val wakeAlarm =
            AlarmItem(
                id = AppPrefs.nextAlarmId(this),
                minuteOfDay = minute,
                label = "Ranné budenie: ${ModeNames.display(labelMode)}",
                soundUri = soundUri,
                repeatDaysMask = AlarmItem.ALL_DAYS_MASK,
                enabled = true,
                alertPolicy = wakePolicy
            )
        alarms.add(wakeAlarm)
        // The alarm list is stored before AlarmScheduler.schedule is called.
        AppPrefs.saveAlarms(this, alarms)
        AlarmScheduler.schedule(this, wakeAlarm)
    }

    /**
     * Each slider step adds 15 minutes to a 6-hour base: progress 8 gives 8.0 hours and progress
     * 40 gives 16.0 hours.
     */
    private fun goalValue(): Float = 6 + (seekGoal.progress / 4f)

    private fun parseMinuteOfDay(raw: String): Int? {
        return AppPrefs.parseMinuteOfDayFlexible(raw)
    }

    /**
     * The addition of 1440 and the modulo wrap the window past midnight. Sleep 23:00 (1380) and
     * wake 07:00 (420) give -960 + 1440 = 480 minutes, or 8 hours. Up to 30 minutes either way is
     * accepted, and an unparsable time counts as a mismatch.
     */
    private fun isSleepWindowMatchingGoal(
        wake: String,
        sleep: String,
        goalHours: Float
    ): Boolean {
        val wakeMinute = parseMinuteOfDay(wake) ?: return false
        val sleepMinute = parseMinuteOfDay(sleep) ?: return false
        val delta = ((wakeMinute - sleepMinute) + 1440) % 1440
        val expected = goalHours * 60f
        return abs(delta.toFloat() - expected) <= 30f
    }

    /**
     * Lists alarm sounds, including the default and silent entries, and preselects the current URI
     * or the system default alarm.
     */
    private fun openRingtonePicker(existingUri: String?) {
        val intent =
            Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                putExtra(
                    RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    existingUri?.let(Uri::parse) ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                )
            }
        ringtonePicker.launch(intent)
    }

    /**
     * Reverses goalValue: a goal of 7.5 gives (1.5 × 4) = progress 6, toInt truncates 7.6 to 6,
     * and the result is clamped to 0..40. The closing refreshTexts is needed because setting an
     * unchanged progress does not fire the listener and text fields never do.
     */
    private fun applyConfigToForm(config: AppPrefs.ModeConfig) {
        etWake.setText(config.wakeTime)
        etSleep.setText(config.sleepTime)
        seekGoal.progress = (((config.sleepGoal - 6f) * 4f).toInt()).coerceIn(0, 40)
        cbWork.isChecked = config.workdayEnabled
        cbWeekend.isChecked = config.weekendEnabled
        etRoutine.setText(config.routine.joinToString(" • "))
        etNotifications.setText(config.notifications)
        selectedSoundUri = config.soundUri
        // The form has no hydration control, so the loaded policy is kept for the save.
        hydrationPolicy = config.hydrationAlertPolicy
        spWakePolicy.setSelection(wakeSelectionFromPolicy(config.wakeAlertPolicy))
        spDayPolicy.setSelection(daySelectionFromPolicy(config.dayAlertPolicy))
        refreshTexts()
    }

    /**
     * Splits on commas and bullets, trims the parts and drops empty ones. "A, B • C" becomes [A,
     * B, C]; " , " leaves nothing and falls back to the single default entry.
     */
    private fun splitRoutine(raw: String): List<String> =
        raw.split(',', '•').map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { listOf("Ranné sústredenie") }

    /**
     * Spinner positions are 0 ring, 1 vibrate, 2 push and 3 silent. Any unknown policy selects 0,
     * which saves back as "ring". This and policyFromWakeSelection must change together with the
     * spinner's entry order.
     */
    private fun wakeSelectionFromPolicy(policy: String): Int =
        when (policy) {
            "silent" -> 3
            "vibrate" -> 1
            "push" -> 2
            else -> 0
        }

    /**
     * Day spinner positions are 0 vibrate, 1 push and 2 silent; any other policy selects push.
     */
    private fun daySelectionFromPolicy(policy: String): Int =
        when (policy) {
            "silent" -> 2
            "vibrate" -> 0
            else -> 1
        }

    /**
     * Inverse of wakeSelectionFromPolicy; any other position, including -1 from an empty spinner,
     * gives "ring".
     */
    private fun policyFromWakeSelection(position: Int): String =
        when (position) {
            3 -> "silent"
            1 -> "vibrate"
            2 -> "push"
            else -> "ring"
        }

    /**
     * Inverse of daySelectionFromPolicy; any other position gives "push".
     */
    private fun policyFromDaySelection(position: Int): String =
        when (position) {
            2 -> "silent"
            0 -> "vibrate"
            else -> "push"
        }
}

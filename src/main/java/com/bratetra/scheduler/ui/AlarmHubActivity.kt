/*
 * A single screen switches between three panels (alarm list, stopwatch and countdown timer) by
 * changing which one is visible. Alarms live in AppPrefs as one list: each change reads the list,
 * edits it, saves the whole list back, and then schedules or cancels through AlarmScheduler to
 * match. The stopwatch and timer keep their state only in this activity's fields. Button handlers
 * change those fields, and one repeating runnable on the main looper redraws both displays from
 * wall-clock time. That runnable is posted in onCreate and removed in onDestroy.
 */
package com.bratetra.scheduler.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.alarm.AlarmScheduler
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.data.AppPrefs
import java.util.Locale

class AlarmHubActivity : AppCompatActivity() {
    private lateinit var alarmSection: LinearLayout
    private lateinit var stopwatchSection: LinearLayout
    private lateinit var timerSection: LinearLayout
    private lateinit var alarmsContainer: LinearLayout
    private lateinit var lapsContainer: LinearLayout

    private lateinit var tvStopwatch: TextView
    private lateinit var tvTimer: TextView
    private lateinit var tvAlarmSoundUri: TextView

    /**
     * Bound to the main looper, so the tick runnable runs on the UI thread and can write to the
     * TextViews directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * While the stopwatch runs, the total is now minus stopwatchBaseMs. While paused, the total is
     * held in stopwatchElapsedMs. lastLapTotalMs and lapCount go back to zero only on reset.
     */
    private var stopwatchRunning = false
    private var stopwatchBaseMs: Long = 0
    private var stopwatchElapsedMs: Long = 0
    private var lastLapTotalMs: Long = 0
    private var lapCount: Int = 0

    /**
     * When running, the countdown follows timerEndMs. When paused, it is frozen in
     * timerRemainingMs. With both flags false, the timer is idle, finished or cancelled.
     */
    private var timerRunning = false
    private var timerPaused = false
    private var timerEndMs: Long = 0
    private var timerRemainingMs: Long = 0

    /**
     * Null until a sound is picked in this activity. New alarms then use AppPrefs' default, and
     * the label shows the default-sound string.
     */
    private var selectedAlarmSoundUri: String? = null

    /**
     * The callback gets null when the picker is dismissed, and the previous choice is kept.
     */
    private val soundPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            // Requests a persistable read grant so the URI can still be opened by later alarm
            // deliveries. If the call throws, the error is swallowed and the URI is stored anyway.
            runCatching { contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            selectedAlarmSoundUri = uri.toString()
            refreshAlarmSoundLabel()
        }
    }

    // Refreshes the stopwatch and timer displays every 20 ms
    private val tick = object : Runnable {
        override fun run() {
            // A paused stopwatch is not redrawn here, so its display keeps the last value drawn.
            if (stopwatchRunning) {
                val now = System.currentTimeMillis()
                val elapsed = now - stopwatchBaseMs
                tvStopwatch.text = formatStopwatch(elapsed)
            }
            if (timerRunning) {
                // Clamped at zero, so the display never shows negative time once the end time has
                // passed.
                val remaining = (timerEndMs - System.currentTimeMillis()).coerceAtLeast(0L)
                timerRemainingMs = remaining
                tvTimer.text = formatTimer(remaining)
                // Clearing both flags at zero means the finished toast is shown once, and the
                // pause/resume button then has nothing to act on.
                if (remaining == 0L) {
                    timerRunning = false
                    timerPaused = false
                    Toast.makeText(this@AlarmHubActivity, R.string.timer_finished, Toast.LENGTH_LONG).show()
                }
            }
            // Reposts itself with no condition, so it keeps running even with both clocks idle,
            // until onDestroy removes it.
            handler.postDelayed(this, 20)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is prepared before setContentView and applied again after it, once the views
        // exist.
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_alarm_hub)
        UiTheme.apply(this)
        AppMenu.wire(this)

        alarmSection = findViewById(R.id.sectionAlarm)
        stopwatchSection = findViewById(R.id.sectionStopwatch)
        timerSection = findViewById(R.id.sectionTimer)
        alarmsContainer = findViewById(R.id.alarmListContainer)
        lapsContainer = findViewById(R.id.lapListContainer)
        tvStopwatch = findViewById(R.id.tvStopwatch)
        tvTimer = findViewById(R.id.tvTimer)
        tvAlarmSoundUri = findViewById(R.id.tvAlarmSoundUri)

        findViewById<Button>(R.id.btnShowAlarm).setOnClickListener { showSection("alarm") }
        findViewById<Button>(R.id.btnShowStopwatch).setOnClickListener { showSection("stopwatch") }
        findViewById<Button>(R.id.btnShowTimer).setOnClickListener { showSection("timer") }

        bindAlarmControls()
        bindStopwatchControls()
        bindTimerControls()
        refreshAlarmSoundLabel()
        Navigation.wire(this)

        showSection("alarm")
        renderAlarms()
        // Starts the single tick loop that drives both clock displays.
        handler.post(tick)
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    /**
     * Re-reads alarms and reapplies the theme each time the screen returns, so changes stored
     * while away are shown. On first start the list is rendered twice.
     */
    override fun onResume() {
        super.onResume()
        UiTheme.apply(this)
        renderAlarms()
        refreshAlarmSoundLabel()
    }

    private fun bindAlarmControls() {
        val etTime = findViewById<EditText>(R.id.etAlarmTime)
        val etLabel = findViewById<EditText>(R.id.etAlarmLabel)
        val cbRing = findViewById<CheckBox>(R.id.cbAlarmPolicyRing)
        val cbVibrate = findViewById<CheckBox>(R.id.cbAlarmPolicyVibrate)
        val cbPush = findViewById<CheckBox>(R.id.cbAlarmPolicyPush)

        findViewById<Button>(R.id.btnPickAlarmSound).setOnClickListener {
            soundPicker.launch(arrayOf("audio/*"))
        }

        findViewById<Button>(R.id.btnAddAlarm).setOnClickListener {
            val minuteOfDay = AppPrefs.parseMinuteOfDayFlexible(etTime.text.toString())
            // An unparseable time shows a toast and returns before anything is saved or scheduled.
            if (minuteOfDay == null) {
                Toast.makeText(this, R.string.alarm_time_invalid, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val policy = buildPolicyText(cbRing.isChecked, cbVibrate.isChecked, cbPush.isChecked)
            // New alarms repeat on every day and start enabled. A blank label becomes "Budík", and
            // with no picked sound the app default URI is stored.
            val item = AlarmItem(
                id = AppPrefs.nextAlarmId(this),
                minuteOfDay = minuteOfDay,
                label = etLabel.text.toString().trim().ifEmpty { "Budík" },
                soundUri = selectedAlarmSoundUri ?: AppPrefs.defaultAlarmSoundUri(this),
                repeatDaysMask = AlarmItem.ALL_DAYS_MASK,
                enabled = true,
                alertPolicy = policy
            )
            // The alarm is saved before it is scheduled, then the list is redrawn from storage.
            val updated = AppPrefs.getAlarms(this).toMutableList().apply { add(item) }
            AppPrefs.saveAlarms(this, updated)
            AlarmScheduler.schedule(this, item)
            renderAlarms()
            // Writes back the parsed time in HH:mm form, so the field shows what was actually
            // stored. For example, a value parsed as minute 450 shows "07:30".
            etTime.setText(formatMinute(minuteOfDay))
            etLabel.setText("")
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindStopwatchControls() {
        val startPause = findViewById<Button>(R.id.btnStopwatchStartPause)
        startPause.setOnClickListener {
            // Resuming shifts the base back by the time already counted. If paused at 5000 ms and
            // resumed at now = 100000, the base becomes 95000, so the tick continues from 5000.
            if (!stopwatchRunning) {
                stopwatchRunning = true
                stopwatchBaseMs = System.currentTimeMillis() - stopwatchElapsedMs
                startPause.text = getString(R.string.stopwatch_pause)
            } else {
                stopwatchRunning = false
                stopwatchElapsedMs = System.currentTimeMillis() - stopwatchBaseMs
                startPause.text = getString(R.string.stopwatch_resume)
            }
        }

        findViewById<Button>(R.id.btnStopwatchLap).setOnClickListener {
            // Ignored before the first start or after a reset. It is allowed while paused once
            // time has been counted.
            if (!stopwatchRunning && stopwatchElapsedMs <= 0L) return@setOnClickListener
            val total = if (stopwatchRunning) System.currentTimeMillis() - stopwatchBaseMs else stopwatchElapsedMs
            lapCount += 1
            // The split is the time since the previous lap. Laps at totals 12000 and 30500 give a
            // second split of 18500 ms.
            val split = total - lastLapTotalMs
            lastLapTotalMs = total
            val row = TextView(this).apply {
                setTextColor(ThemeManager.current(this@AlarmHubActivity).secondaryText)
                text = getString(
                    R.string.stopwatch_lap_row,
                    lapCount,
                    formatStopwatch(split),
                    formatStopwatch(total)
                )
                setPadding(8, 6, 8, 6)
            }
            // Inserted at index 0, so the newest lap is on top.
            lapsContainer.addView(row, 0)
        }

        // Reset also stops a running stopwatch and puts the button back to its start text.
        findViewById<Button>(R.id.btnStopwatchReset).setOnClickListener {
            stopwatchRunning = false
            stopwatchBaseMs = 0
            stopwatchElapsedMs = 0
            lastLapTotalMs = 0
            lapCount = 0
            lapsContainer.removeAllViews()
            tvStopwatch.text = formatStopwatch(0L)
            startPause.text = getString(R.string.stopwatch_start)
        }
    }

    private fun bindTimerControls() {
        val etHours = findViewById<EditText>(R.id.etTimerHours)
        val etMinutes = findViewById<EditText>(R.id.etTimerMinutes)
        val etSeconds = findViewById<EditText>(R.id.etTimerSeconds)
        val btnPauseResume = findViewById<Button>(R.id.btnTimerPauseResume)

        findViewById<Button>(R.id.btnTimerStart).setOnClickListener {
            startFromInputs(etHours, etMinutes, etSeconds, btnPauseResume)
        }

        btnPauseResume.setOnClickListener {
            when {
                timerRunning -> {
                    // Pausing captures the time left, which resuming turns back into a new end
                    // time.
                    timerRemainingMs = (timerEndMs - System.currentTimeMillis()).coerceAtLeast(0L)
                    timerRunning = false
                    timerPaused = true
                    btnPauseResume.text = getString(R.string.timer_resume)
                }
                // Resumes only a paused timer with time left. In any other state, such as idle or
                // finished, the click does nothing.
                timerPaused && timerRemainingMs > 0L -> {
                    timerEndMs = System.currentTimeMillis() + timerRemainingMs
                    timerRunning = true
                    timerPaused = false
                    btnPauseResume.text = getString(R.string.timer_pause)
                }
            }
        }

        // Cancel clears the state but leaves the input fields as they were.
        findViewById<Button>(R.id.btnTimerCancel).setOnClickListener {
            timerRunning = false
            timerPaused = false
            timerRemainingMs = 0L
            tvTimer.text = formatTimer(0L)
            btnPauseResume.text = getString(R.string.timer_pause)
        }

        // Each preset writes its length into the three fields and starts at once, replacing any
        // running or paused timer.
        findViewById<Button>(R.id.btnPreset5).setOnClickListener { setTimerInput(etHours, etMinutes, etSeconds, 5 * 60); startFromInputs(etHours, etMinutes, etSeconds, btnPauseResume) }
        findViewById<Button>(R.id.btnPreset10).setOnClickListener { setTimerInput(etHours, etMinutes, etSeconds, 10 * 60); startFromInputs(etHours, etMinutes, etSeconds, btnPauseResume) }
        findViewById<Button>(R.id.btnPreset15).setOnClickListener { setTimerInput(etHours, etMinutes, etSeconds, 15 * 60); startFromInputs(etHours, etMinutes, etSeconds, btnPauseResume) }
        findViewById<Button>(R.id.btnPreset30).setOnClickListener { setTimerInput(etHours, etMinutes, etSeconds, 30 * 60); startFromInputs(etHours, etMinutes, etSeconds, btnPauseResume) }
        findViewById<Button>(R.id.btnPreset45).setOnClickListener { setTimerInput(etHours, etMinutes, etSeconds, 45 * 60); startFromInputs(etHours, etMinutes, etSeconds, btnPauseResume) }
        findViewById<Button>(R.id.btnPreset60).setOnClickListener { setTimerInput(etHours, etMinutes, etSeconds, 60 * 60); startFromInputs(etHours, etMinutes, etSeconds, btnPauseResume) }
    }

    /**
     * Splits seconds into fields. For example, 3725 becomes 1, 2 and 5.
     */
    private fun setTimerInput(hoursInput: EditText, minutesInput: EditText, secondsInput: EditText, totalSeconds: Int) {
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        hoursInput.setText(h.toString())
        minutesInput.setText(m.toString())
        secondsInput.setText(s.toString())
    }

    private fun startFromInputs(
        hoursInput: EditText,
        minutesInput: EditText,
        secondsInput: EditText,
        btnPauseResume: Button
    ) {
        // Empty or non-numeric fields count as 0, and no field is range-checked. For example, 90
        // in minutes gives 5400 seconds.
        val h = hoursInput.text.toString().toIntOrNull() ?: 0
        val m = minutesInput.text.toString().toIntOrNull() ?: 0
        val s = secondsInput.text.toString().toIntOrNull() ?: 0
        val totalSeconds = (h * 3600 + m * 60 + s).coerceAtLeast(0)
        // A total of zero or less shows a toast and leaves the current timer untouched.
        if (totalSeconds <= 0) {
            Toast.makeText(this, R.string.timer_minutes_invalid, Toast.LENGTH_SHORT).show()
            return
        }
        // Starting overwrites any timer already running or paused.
        timerRemainingMs = totalSeconds * 1000L
        timerEndMs = System.currentTimeMillis() + timerRemainingMs
        timerRunning = true
        timerPaused = false
        btnPauseResume.text = getString(R.string.timer_pause)
        tvTimer.text = formatTimer(timerRemainingMs)
    }

    private fun refreshAlarmSoundLabel() {
        val soundName = selectedAlarmSoundUri ?: getString(R.string.alarm_default_sound)
        tvAlarmSoundUri.text = getString(R.string.alarm_selected_sound, soundName)
    }

    /**
     * Minutes do not roll into hours. For example, 3723456 ms shows as "62:03.45". Negative input
     * is shown as zero.
     */
    private fun formatStopwatch(ms: Long): String {
        val safe = ms.coerceAtLeast(0)
        val minutes = safe / 60000
        val seconds = (safe / 1000) % 60
        val hundredths = (safe % 1000) / 10
        return String.format(Locale.getDefault(), "%02d:%02d.%02d", minutes, seconds, hundredths)
    }

    /**
     * Truncates to whole seconds. For example, 1999 ms shows "00:00:01". Hours take as many digits
     * as needed.
     */
    private fun formatTimer(ms: Long): String {
        val total = ms.coerceAtLeast(0) / 1000
        val hours = total / 3600
        val minutes = (total % 3600) / 60
        val seconds = total % 60
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Hours wrap modulo 24. For example, 1500 gives "01:00".
     */
    private fun formatMinute(minuteOfDay: Int): String {
        val h = (minuteOfDay / 60) % 24
        val m = minuteOfDay % 60
        return String.format(Locale.getDefault(), "%02d:%02d", h, m)
    }

    private fun renderAlarms() {
        // Sorting affects only the display. The stored list keeps its order, and rows find alarms
        // by id.
        val alarms = AppPrefs.getAlarms(this).sortedBy { it.minuteOfDay }
        // All rows are rebuilt from storage on each call, so row listeners hold a snapshot of
        // their alarm from this render.
        alarmsContainer.removeAllViews()
        alarms.forEach { alarm ->
            val row = layoutInflater.inflate(R.layout.item_alarm_hub, alarmsContainer, false)
            ThemeManager.applyTo(this, row)
            row.findViewById<TextView>(R.id.tvAlarmItemLabel).text =
                "${alarm.label ?: "Budík"} • ${formatMinute(alarm.minuteOfDay)} • ${alarm.alertPolicy}"
            // isChecked is set before the listener is attached, so showing the stored state does
            // not trigger a save or schedule.
            row.findViewById<Switch>(R.id.swAlarmEnabled).apply {
                isChecked = alarm.enabled
                setOnCheckedChangeListener { _, checked ->
                    val updated = alarm.copy(enabled = checked)
                    // The list is re-read at toggle time and the alarm is found by id. If the
                    // alarm is no longer stored, nothing is saved or scheduled.
                    val list = AppPrefs.getAlarms(this@AlarmHubActivity).toMutableList()
                    val idx = list.indexOfFirst { it.id == alarm.id }
                    if (idx >= 0) {
                        list[idx] = updated
                        AppPrefs.saveAlarms(this@AlarmHubActivity, list)
                        if (checked) AlarmScheduler.schedule(this@AlarmHubActivity, updated)
                        else AlarmScheduler.cancel(this@AlarmHubActivity, updated.id)
                    }
                }
            }
            row.findViewById<Button>(R.id.btnEditAlarmItem).setOnClickListener {
                showEditAlarmDialog(alarm)
            }
            row.findViewById<Button>(R.id.btnDeleteAlarmItem).setOnClickListener {
                // Cancels the scheduled alarm, removes every stored entry with this id, and
                // redraws.
                AlarmScheduler.cancel(this, alarm.id)
                AppPrefs.saveAlarms(this, AppPrefs.getAlarms(this).filterNot { it.id == alarm.id })
                renderAlarms()
            }
            alarmsContainer.addView(row)
        }
    }

    private fun showEditAlarmDialog(alarm: AlarmItem) {
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 20, 40, 10)
        }
        val etTime = EditText(this).apply {
            hint = "HH:mm"
            setText(formatMinute(alarm.minuteOfDay))
        }
        val etLabel = EditText(this).apply {
            hint = getString(R.string.alarm_label_hint)
            setText(alarm.label ?: "")
        }
        // Each checkbox starts checked when its token, "ring", "vibrate" or "push", appears among
        // the stored policy parts.
        val parts = AlarmItem.alertPolicyParts(alarm.alertPolicy)
        val ring = CheckBox(this).apply {
            text = getString(R.string.alert_policy_ring)
            isChecked = parts.contains("ring")
        }
        val vibrate = CheckBox(this).apply {
            text = getString(R.string.alert_policy_vibrate)
            isChecked = parts.contains("vibrate")
        }
        val push = CheckBox(this).apply {
            text = getString(R.string.alert_policy_push)
            isChecked = parts.contains("push")
        }

        content.addView(etTime)
        content.addView(etLabel)
        content.addView(ring)
        content.addView(vibrate)
        content.addView(push)
        ThemeManager.applyTo(this, content)

        AlertDialog.Builder(this)
            .setTitle(R.string.alarm_edit)
            .setView(content)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val minuteOfDay = AppPrefs.parseMinuteOfDayFlexible(etTime.text.toString())
                if (minuteOfDay == null) {
                    Toast.makeText(this, R.string.alarm_time_invalid, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Runs only after the time parses, so invalid input leaves the alarm scheduled as
                // it was. Otherwise the old schedule is dropped before the edited copy is saved.
                AlarmScheduler.cancel(this, alarm.id)
                val list = AppPrefs.getAlarms(this).toMutableList()
                val idx = list.indexOfFirst { it.id == alarm.id }
                if (idx >= 0) {
                    // Copies the stored alarm, not the row's, so the enabled flag its switch saved,
                    // the id, the sound and every field not edited here are kept.
                    val updated = list[idx].copy(
                        minuteOfDay = minuteOfDay,
                        label = etLabel.text.toString().trim().ifEmpty { "Budík" },
                        alertPolicy = buildPolicyText(ring.isChecked, vibrate.isChecked, push.isChecked)
                    )
                    list[idx] = updated
                    AppPrefs.saveAlarms(this, list)
                    // A disabled alarm keeps its edits but stays unscheduled until its switch is
                    // turned on.
                    if (updated.enabled) AlarmScheduler.schedule(this, updated)
                    renderAlarms()
                }
            }
            .show()
    }

    /**
     * Joins the checked options in a fixed order. For example, ring plus push gives "ring,push".
     * With nothing checked it falls back to "push", so the stored policy is never empty.
     */
    private fun buildPolicyText(ring: Boolean, vibrate: Boolean, push: Boolean): String {
        val out = mutableListOf<String>()
        if (ring) out += "ring"
        if (vibrate) out += "vibrate"
        if (push) out += "push"
        return if (out.isEmpty()) "push" else out.joinToString(",")
    }

    /**
     * For any of the three keys, exactly one panel is visible. Any other string hides all three.
     */
    private fun showSection(which: String) {
        alarmSection.visibility = if (which == "alarm") View.VISIBLE else View.GONE
        stopwatchSection.visibility = if (which == "stopwatch") View.VISIBLE else View.GONE
        timerSection.visibility = if (which == "timer") View.VISIBLE else View.GONE
    }
}

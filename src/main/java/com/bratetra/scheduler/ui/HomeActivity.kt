/*
 * Drives the home screen: a clock that updates every second, daily summary figures, a motivation
 * quote picked per day from an asset file, and an on-demand view of the schedule block for the
 * current minute with tickable tasks. The ticker Runnable runs on the main-looper handler between
 * onResume and onPause, and it calls refreshActiveBlockIfVisible whenever the minute of day
 * changes. That method compares the block from AppPrefs with lastRenderedBlockId and
 * lastRenderedBlockActive, both set by renderBlock, to choose between a full rebuild and a refresh
 * of the completion label only. Task ticks are written to AppPrefs at once, and task totals are
 * recomputed from all active blocks.
 */
package com.bratetra.scheduler.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.CompoundButtonCompat
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.LifeActivities
import com.bratetra.scheduler.data.ModeNames
import com.bratetra.scheduler.data.ScheduleBlock
import com.bratetra.scheduler.data.formatMinuteOfDay
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HomeActivity : AppCompatActivity() {
    private lateinit var tvNow: TextView
    private lateinit var tvDate: TextView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Minute of day (0..1439) last handled by the ticker; -1 matches no real minute, so the first
     * tick always runs the block check.
     */
    private var lastRenderedMinute = -1
    /**
     * Id of the block currently shown in tasksContainer; null until renderBlock first runs.
     */
    private var lastRenderedBlockId: String? = null
    /** Whether the block rendered last covered its minute, so its tasks could be ticked. */
    private var lastRenderedBlockActive = false
    /**
     * Runs every second: the clock and date text update on each run, while the block check runs
     * only when the minute of day changes, e.g. 14:05 gives 14*60+5 = 845 and stays 845 for about
     * sixty ticks.
     */
    private val ticker = object : Runnable {
        override fun run() {
            val now = Calendar.getInstance()
            tvNow.text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now.time)
            // Only the first character of the formatted date is uppercased; the rest keeps the
            // casing of the Slovak locale.
            tvDate.text = SimpleDateFormat("EEEE, dd. MMMM yyyy", Locale("sk")).format(now.time)
                .replaceFirstChar { it.uppercase() }

            val nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
            if (nowMinute != lastRenderedMinute) {
                lastRenderedMinute = nowMinute
                refreshActiveBlockIfVisible(nowMinute)
            }
            // Reposting itself keeps the loop going until onPause removes it.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_home)
        UiTheme.apply(this)
        tvNow = findViewById(R.id.tvNow)
        tvDate = findViewById(R.id.tvDate)
        AppPrefs.recordAppOpen(this)
        val wake = AppPrefs.wakeTime(this)
        val sleep = AppPrefs.sleepTime(this)
        val consistencyScore = AppPrefs.todayConsistencyScore(this)
        val streakDays = AppPrefs.streakDays(this)
        val quote = findViewById<TextView>(R.id.tvQuote)
        val routineContainer = findViewById<LinearLayout>(R.id.routineContainer)
        val showRoutine = findViewById<Button>(R.id.btnShowRoutine)
        val dailyLifeIcon = findViewById<ImageButton>(R.id.btnDailyLifeLesson)

        findViewById<TextView>(R.id.tvNextEvent).text = "Najbližšie: Vstávanie $wake • Spánok $sleep"
        findViewById<TextView>(R.id.tvDailyScore).text = getString(R.string.daily_score, consistencyScore)
        findViewById<TextView>(R.id.tvStreak).text = getString(R.string.streak_days, streakDays)
        findViewById<TextView>(R.id.tvCurrentMode).text = getString(R.string.home_mode_badge, ModeNames.display(AppPrefs.selectedMode(this)))
        quote.text = loadDailyMotivationQuote()

        AppMenu.wire(this)
        findViewById<Button>(R.id.btnSleepMode).setOnClickListener {
            TutorialCoach.bubble(this, getString(R.string.tutorial_home_mode))
            AppPrefs.recordBedtimeCheckin(this)
            startActivity(Intent(this, ModesActivity::class.java))
        }
        showRoutine.setOnClickListener {
            TutorialCoach.bubble(this, getString(R.string.tutorial_home_schedule))
            // The first tap shows the container and renders the current block at once instead of
            // waiting for the next minute change; a later tap hides it, and then the ticker skips
            // all block work.
            if (routineContainer.visibility != View.VISIBLE) {
                routineContainer.visibility = View.VISIBLE
                renderActiveBlock()
                showRoutine.text = getString(R.string.quick_current_schedule)
            } else {
                routineContainer.visibility = View.GONE
            }
        }
        findViewById<Button>(R.id.btnEditSchedule).setOnClickListener {
            TutorialCoach.bubble(this, getString(R.string.tutorial_home_custom))
            // Progress is reset and the mode switched to Custom Mode only after the user confirms
            // with OK; cancel leaves everything unchanged.
            AlertDialog.Builder(this)
                .setTitle(R.string.confirm_custom_mode_reset_title)
                .setMessage(R.string.confirm_custom_mode_reset_message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    AppPrefs.resetProgress(this)
                    AppPrefs.saveMode(this, "Custom Mode")
                    Toast.makeText(this, R.string.custom_mode_progress_reset, Toast.LENGTH_LONG).show()
                    startActivity(Intent(this, CustomModeActivity::class.java))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
        dailyLifeIcon.setOnClickListener {
            TutorialCoach.bubble(this, getString(R.string.tutorial_dll))
            startActivity(Intent(this, DailyLifeLessonActivity::class.java))
        }
        Navigation.wire(this)
        // Totals are recomputed here and again on every resume, so the stored total follows the
        // blocks of the active schedule each time the screen returns.
        refreshTaskTotals()
    }

    override fun onResume() {
        super.onResume()
        UiTheme.apply(this)
        // The mode badge is re-read on every resume rather than only in onCreate, so it shows the
        // stored mode whenever the screen comes back.
        findViewById<TextView>(R.id.tvCurrentMode).text =
            getString(R.string.home_mode_badge, ModeNames.display(AppPrefs.selectedMode(this)))
        refreshTaskTotals()
        // An open routine is rebuilt on resume so the checkbox states are read again from
        // AppPrefs; a hidden one is left for the show button to render.
        if (findViewById<LinearLayout>(R.id.routineContainer).visibility == View.VISIBLE) {
            renderActiveBlock()
        }
        // onPause removes the ticker before the next resume posts it again, so resumes do not
        // stack several ticker chains.
        handler.post(ticker)
    }

    override fun onPause() {
        handler.removeCallbacks(ticker)
        super.onPause()
    }

    /** Recomputes today's task total from all blocks of the active schedule. */
    private fun refreshTaskTotals() {
        val totalTasks = AppPrefs.activeScheduleBlocks(this).sumOf { it.taskList.size }
        AppPrefs.refreshTaskTotalsForToday(this, totalTasks)
    }

    /** Re-renders the visible routine when the active time block changes; otherwise only refreshes its completion label. */
    private fun refreshActiveBlockIfVisible(currentMinute: Int) {
        val container = findViewById<LinearLayout>(R.id.routineContainer)
        if (container.visibility != View.VISIBLE) return
        // If no block covers this minute, activeScheduleBlockAt falls back to the first block.
        val active = AppPrefs.activeScheduleBlockAt(this, currentMinute) ?: return
        // A new block rebuilds the task list, and so does the same block when its window has
        // opened or closed, so its tasks can be ticked only inside it. Otherwise only the
        // percentage is updated, so the checkboxes are not recreated every minute.
        if (active.id != lastRenderedBlockId) {
            // The toast appears only when one block id replaces another; the first render from the
            // show button goes through renderActiveBlock, which sets lastRenderedBlockId without a
            // toast.
            Toast.makeText(this, R.string.schedule_block_changed, Toast.LENGTH_SHORT).show()
            renderBlock(active, currentMinute)
        } else if (active.contains(currentMinute) != lastRenderedBlockActive) {
            renderBlock(active, currentMinute)
        } else {
            updateCompletionLabel(active)
        }
    }

    private fun renderActiveBlock() {
        val now = Calendar.getInstance()
        val currentMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val active = AppPrefs.activeScheduleBlockAt(this, currentMinute) ?: return
        renderBlock(active, currentMinute)
    }

    private fun renderBlock(block: ScheduleBlock, currentMinute: Int) {
        // The id is recorded first, so the next minute check compares against this block even when
        // its task list is empty.
        lastRenderedBlockId = block.id
        val tvWindow = findViewById<TextView>(R.id.tvRoutineWindow)
        val tvSubtitle = findViewById<TextView>(R.id.tvBlockSubtitle)
        val container = findViewById<LinearLayout>(R.id.tasksContainer)
        val tvInactive = findViewById<TextView>(R.id.tvBlockInactiveNote)

        tvWindow.text = block.title
        tvSubtitle.text = getString(R.string.schedule_block_activity, LifeActivities.titleFor(block.activityId)) +
            "  •  " +
            getString(R.string.schedule_block_time, formatMinuteOfDay(block.startMinute), formatMinuteOfDay(block.endMinute))

        val active = block.contains(currentMinute)
        lastRenderedBlockActive = active
        // Cleared before adding, since otherwise each render would append a second set of
        // checkboxes.
        container.removeAllViews()
        // An empty task list always shows the no-tasks note, whatever the window; otherwise the
        // inactive note appears only outside the block's window, where the checkboxes are
        // disabled.
        if (block.taskList.isEmpty()) {
            tvInactive.visibility = View.VISIBLE
            tvInactive.text = getString(R.string.schedule_block_no_tasks)
        } else {
            tvInactive.visibility = if (active) View.GONE else View.VISIBLE
            if (!active) tvInactive.text = getString(R.string.schedule_block_inactive)
            block.taskList.forEach { item ->
                container.addView(CheckBox(this).apply {
                    text = item
                    val theme = ThemeManager.current(this@HomeActivity)
                    setTextColor(theme.primaryText)
                    CompoundButtonCompat.setButtonTintList(this, ThemeManager.controlColors(theme))
                    // isChecked is set before the listener is attached, so restoring the saved
                    // state does not write it back through setTaskCompletedToday.
                    isChecked = AppPrefs.isTaskCompletedToday(this@HomeActivity, block.id, item)
                    isEnabled = active
                    setOnCheckedChangeListener { _, checked ->
                        val allActiveTasks = AppPrefs.activeScheduleBlocks(this@HomeActivity).sumOf { it.taskList.size }
                        AppPrefs.setTaskCompletedToday(this@HomeActivity, block.id, item, checked, allActiveTasks)
                        updateCompletionLabel(block)
                    }
                })
            }
        }
        // Called after the branch, so the label is also set for an empty list, where it shows 0.
        updateCompletionLabel(block)
    }

    private fun updateCompletionLabel(block: ScheduleBlock) {
        val label = findViewById<TextView>(R.id.tvBlockCompletion)
        val done = block.taskList.count { AppPrefs.isTaskCompletedToday(this, block.id, it) }
        // Integer truncation: 2 of 3 done gives 200/3 = 66.66, which shows as 66; an empty list
        // gives 0 instead of dividing by zero.
        val percent = if (block.taskList.isEmpty()) 0 else (done * 100f / block.taskList.size).toInt()
        label.text = getString(R.string.schedule_block_completion, percent)
    }

    private fun loadDailyMotivationQuote(): String {
        val fallback = getString(R.string.motivational_quote)
        // A missing asset or a read error gives an empty list, and blank or whitespace-only lines
        // are dropped, so only real quotes are indexed.
        val quotes = runCatching {
            assets.open("v32/motivation/motivation_texts_sk.txt").use { stream ->
                BufferedReader(InputStreamReader(stream)).readLines()
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            }
        }.getOrDefault(emptyList())
        if (quotes.isEmpty()) return fallback
        // Same quote for the whole day, changing from day to day
        val now = Calendar.getInstance()
        // Year times 1000 plus day of year (1..366) gives a distinct value for each calendar day.
        // Within a year, consecutive days differ by 1, so the quote moves one step per day and
        // wraps modulo the list size; e.g. with 30 quotes, a day at index 29 is followed by index
        // 0.
        val stableDayIndex = (now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR))
        // The modulo keeps the index in 0 until quotes.size, and abs keeps it non-negative.
        val safeIndex = (kotlin.math.abs(stableDayIndex) % quotes.size)
        return "\"${quotes[safeIndex]}\""
    }
}

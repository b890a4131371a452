/*
 * Checks the progress screen's figures against state written into AppPrefs by the home screen, by
 * direct AppPrefs calls, or as raw JSON in shared preferences. saveBlockNow stores a single
 * one-hour block for "Custom Mode" that starts at the current minute, so it is the active block
 * whenever the tests run. Daily completion, consistency score, completion streak and badge levels
 * are then read back from view texts and progress bars. The visual test panel moves the bars
 * through seek bars without writing anything to preferences.
 */
package com.bratetra.scheduler.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.ScheduleBlock
import com.bratetra.scheduler.screenshot
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgressActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads a TextView's text as a String so it can be compared with formatted resource strings.
     */
    private fun ProgressActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // From the current minute, so the tests hold at any time of day.
    private fun saveBlockNow(tasks: List<String>) = Calendar.getInstance().run { get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE) }
        .let { AppPrefs.saveScheduleBlocks(app, "Custom Mode", listOf(ScheduleBlock("now", "Teraz", "work", it, (it + 60) % 1440, tasks, emptyList()))) }

    @Test
    fun showsTodaysCompletionOfTasksTickedOnHomeAndBadges() {
        // Four tasks, so each ticked task is worth 25 percent.
        saveBlockNow(listOf("a", "b", "c", "d"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // One click on a task row in the routine list ticks one of the four tasks, which is the 25
        // percent expected below.
        home.findViewById<View>(R.id.btnShowRoutine).performClick()
        home.findViewById<LinearLayout>(R.id.tasksContainer).getChildAt(1).performClick()

        val activity = Robolectric.buildActivity(ProgressActivity::class.java).setup().get()

        // 1 of 4 ticked gives 25, which the screen shows both in the formatted text and on the
        // progress bar.
        assertEquals(app.getString(R.string.progress_daily_completion, 25), activity.text(R.id.tvDailyPct))
        assertEquals(25, activity.findViewById<ProgressBar>(R.id.piDaily).progress)
        // With no past days recorded, this badge is locked and its count is 0.
        assertTrue(activity.text(R.id.tvBadges).contains("Nulové odkladanie: Zamknuté (0)"))
        screenshot(activity, "progress")
    }

    @Test
    fun tickingEightyPercentOfTodaysTasksMarksTheRoutineDone() {
        // Five tasks, so each tick is worth 20 percent.
        val tasks = listOf("a", "b", "c", "d", "e")
        saveBlockNow(tasks)
        // The total passed to setTaskCompletedToday is the task count across all active blocks,
        // here 5.
        val total = AppPrefs.activeScheduleBlocks(app).sumOf { it.taskList.size }
        // Three of five ticked is 60 percent, which must stay below the routine-done mark.
        tasks.take(3).forEach { AppPrefs.setTaskCompletedToday(app, "now", it, true, total) }
        val before = AppPrefs.todayConsistencyScore(app)

        // The fourth tick makes 4 of 5, or 80 percent, and the score must rise by exactly 25
        // across this single tick.
        AppPrefs.setTaskCompletedToday(app, "now", "d", true, total)

        assertEquals(before + 25, AppPrefs.todayConsistencyScore(app))
        // The day's only stats record must now be marked as a completed routine.
        assertTrue(AppPrefs.dailyStats(app).single().routineCompleted)
    }

    @Test
    fun seededDaysWithoutSnoozeGiveStreakAndBadgeLevel() {
        // Three past days: alarm started, no snooze, 4 of 5 tasks done.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Each entry uses the field names that the stats store reads back.
        val days = JSONArray()
        // Counts back 3, 2, then 1 day, so the records are oldest first and today is left out.
        for (back in 3 downTo 1) {
            val millis = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -back) }.timeInMillis
            days.put(JSONObject().apply {
                put("date", format.format(millis))
                // dayIndex is whole days since the epoch in UTC; for example, 1,728,000,000 ms
                // divided by 86,400,000 gives day 20.
                put("dayIndex", (millis / 86_400_000L).toInt())
                put("alarmStarted", true)
                put("snoozeCount", 0)
                put("taskTotal", 5)
                // 4 of 5 done is 80 percent, the share that marks a routine done in the previous
                // test.
                put("taskCompleted", 4)
            })
        }
        // Writes straight into the preferences file and key that AppPrefs reads; both strings must
        // match it. commit() is synchronous, so the activity built next sees the data.
        app.getSharedPreferences("life_scheduler_prefs", Context.MODE_PRIVATE).edit()
            .putString("day_stats_json", days.toString()).commit()

        val activity = Robolectric.buildActivity(ProgressActivity::class.java).setup().get()

        // Three consecutive seeded days give the streak its format arguments 3 and 3.
        assertEquals(app.getString(R.string.progress_completion_streak, 3, 3), activity.text(R.id.tvCompletionStreak))
        // Three days without a snooze raise this badge to its first level, with a count of 3.
        assertTrue(activity.text(R.id.tvBadges).contains("Nulové odkladanie: Bronz (3)"))
        // No on-time wake or bedtime on those days, so the combo stays locked.
        assertTrue(activity.text(R.id.tvBadges).contains("Železná vôľa: Zamknuté (0)"))
    }

    @Test
    fun visualTestSeekBarsMoveTheIndicatorsWithoutSaving() {
        // No schedule is saved, so the real completion stays 0 throughout this test.
        val activity = Robolectric.buildActivity(ProgressActivity::class.java).setup().get()
        val panel = activity.findViewById<View>(R.id.panelVisualTest)
        val toggle = activity.findViewById<Switch>(R.id.swVisualTest)
        // The panel stays hidden until the switch is turned on.
        assertEquals(View.GONE, panel.visibility)

        // Setting progress in code calls the listener with fromUser false, so the indicators must
        // follow the seek bars whatever the source of the change.
        toggle.performClick()
        activity.findViewById<SeekBar>(R.id.sbTestDaily).progress = 40
        activity.findViewById<SeekBar>(R.id.sbTestWeekly).progress = 60
        activity.findViewById<SeekBar>(R.id.sbTestMomentum).progress = 90

        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(40, activity.findViewById<ProgressBar>(R.id.piDaily).progress)
        assertEquals(60, activity.findViewById<ProgressBar>(R.id.piWeekly).progress)
        assertEquals(90, activity.findViewById<ProgressBar>(R.id.piMomentum).progress)
        assertEquals(app.getString(R.string.momentum_score, 90), activity.text(R.id.tvMomentumPct))
        // The info line is formatted with all three test values in order: daily, weekly, momentum.
        assertEquals(app.getString(R.string.progress_visual_test_active, 40, 60, 90), activity.text(R.id.tvVisualTestInfo))

        // Turning the switch off hides the panel and puts the stored values back on the
        // indicators.
        toggle.performClick()
        assertEquals(View.GONE, panel.visibility)
        // The bar shows the stored percentage, and the next check shows that this is still 0, so
        // the seek bars saved nothing.
        assertEquals(AppPrefs.dailyCompletionPercent(app), activity.findViewById<ProgressBar>(R.id.piDaily).progress)
        assertEquals(0, AppPrefs.dailyCompletionPercent(app))
    }
}

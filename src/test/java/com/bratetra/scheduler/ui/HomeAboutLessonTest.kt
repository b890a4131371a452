/*
 * Covers the header, task ticking and schedule-edit confirmation of HomeActivity, the version and
 * licence link of AboutActivity, and the save and next-day unlock of DailyLifeLessonActivity. Each
 * test builds its activity through Robolectric and checks the view text together with what
 * AppPrefs stores. Several tests reopen or resume a screen to show that the state comes back from
 * AppPrefs. The block test builds its block around the current minute, and the lesson test
 * advances the day through AppPrefs' debug call rather than the clock.
 */
package com.bratetra.scheduler.ui

import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.DailyLifeLessons
import com.bratetra.scheduler.data.ModePresets
import com.bratetra.scheduler.data.ScheduleBlock
import com.bratetra.scheduler.screenshot
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeAboutLessonTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsClockScoresModeAndQuoteFromTheFile() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        screenshot(home, "home")
        // Only the clock's shape is checked because its value depends on when the test runs. The
        // date only needs to contain the current year.
        assertTrue(text(home, R.id.tvNow).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertTrue(text(home, R.id.tvDate).contains(Calendar.getInstance().get(Calendar.YEAR).toString()))
        // A fresh install shows a score of 15 and the custom rhythm. The streak is compared with
        // AppPrefs' own value instead of a fixed number.
        assertEquals("Denné skóre: 15", text(home, R.id.tvDailyScore))
        assertEquals("Séria: ${AppPrefs.streakDays(app)} dní", text(home, R.id.tvStreak))
        assertEquals("Režim: Vlastný rytmus", text(home, R.id.tvCurrentMode))
        // The quote must equal one asset line once its surrounding double quotes are trimmed.
        val quotes = app.assets.open("v32/motivation/motivation_texts_sk.txt").bufferedReader().readLines()
        assertTrue(text(home, R.id.tvQuote).trim('"') in quotes)
    }

    @Test
    fun tickingATaskOfTheCurrentBlockIsStoredForToday() {
        // One block around the current minute, so the test does not depend on the time of day.
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        // The start is now - 60 and the end now + 60, both modulo 1440. At 00:30, for example, the
        // block runs from 1410 to 90, across midnight.
        val block = ScheduleBlock("b1", "Ranný blok", "personal", (now + 1380) % 1440, (now + 60) % 1440, listOf("Voda", "Strečing"), emptyList())
        AppPrefs.saveScheduleBlocks(app, "Custom Mode", listOf(block))

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The routine view lists the current block's two tasks as check boxes.
        home.findViewById<TextView>(R.id.btnShowRoutine).performClick()
        val tasks = home.findViewById<LinearLayout>(R.id.tasksContainer)
        assertEquals(2, tasks.childCount)
        (tasks.getChildAt(0) as CheckBox).performClick()
        // One of two tasks done gives 50 %, and today's stats count one completed task.
        assertEquals("Splnené: 50 %", text(home, R.id.tvBlockCompletion))
        assertEquals(1, AppPrefs.dailyStats(app).single().taskCompleted)

        // A new instance reads the tick back from AppPrefs.
        val reopened = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        reopened.findViewById<TextView>(R.id.btnShowRoutine).performClick()
        assertTrue((reopened.findViewById<LinearLayout>(R.id.tasksContainer).getChildAt(0) as CheckBox).isChecked)
    }

    @Test
    fun editScheduleAsksThenResetsProgressAndOpensCustomMode() {
        // With a preset selected, Edit only opens a dialog: nothing starts, and today's stats
        // remain.
        AppPrefs.saveMode(app, ModePresets.all.first().name)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TextView>(R.id.btnEditSchedule).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        assertFalse(AppPrefs.dailyStats(app).isEmpty())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the OK handler run before the checks that stats are cleared, Custom Mode is
        // selected and CustomModeActivity started.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppPrefs.dailyStats(app).isEmpty())
        assertEquals("Custom Mode", AppPrefs.selectedMode(app))
        assertEquals(CustomModeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutShowsTheManifestVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        screenshot(about, "about")
        // Version name 1.0 and code 1 come from the build's manifest. The licence line must carry
        // exactly one URLSpan.
        assertEquals("Verzia 1.0 (zostavenie 1)", text(about, R.id.tvBuildInfo))
        val eula = about.findViewById<TextView>(R.id.tvEulaLink).text as Spanned
        assertEquals("https://eula.example/", eula.getSpans(0, eula.length, URLSpan::class.java).single().url)
    }

    @Test
    fun lessonSavesOnlyWhenTickedAndTheNextOneComesTheNextDay() {
        // The controller is kept so that the same activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(DailyLifeLessonActivity::class.java).setup()
        val lesson = controller.get()
        screenshot(lesson, "lesson")
        assertEquals("Lekcia 1", text(lesson, R.id.tvLessonHeader))
        // Saving without the tick is refused, and completedToday stays false.
        lesson.findViewById<TextView>(R.id.btnLessonSave).performClick()
        assertEquals(app.getString(R.string.dll_tick_first), ShadowToast.getTextOfLatestToast())
        assertFalse(AppPrefs.dailyLifeLessonState(app, DailyLifeLessons.all.size).completedToday)

        lesson.findViewById<CheckBox>(R.id.cbLessonDone).performClick()
        lesson.findViewById<TextView>(R.id.btnLessonSave).performClick()
        assertEquals(app.getString(R.string.dll_saved), ShadowToast.getTextOfLatestToast())
        val save = lesson.findViewById<TextView>(R.id.btnLessonSave)
        val box = lesson.findViewById<CheckBox>(R.id.cbLessonDone)
        // Ticking and then saving stores the lesson and disables Save.
        assertFalse(save.isEnabled)
        // Locked, the button and the box look dimmer than when they could be tapped.
        box.jumpDrawablesToCurrentState() // the PNG shows the tick, not the start of its animation
        screenshot(lesson, "lesson_saved")
        // The colour for an enabled, checked state is compared with the colour for each view's
        // actual state, so the locked look must differ.
        val enabled = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        assertNotEquals(save.backgroundTintList!!.getColorForState(enabled, 0), save.backgroundTintList!!.getColorForState(save.drawableState, 0))
        assertNotEquals(box.buttonTintList!!.getColorForState(enabled, 0), box.buttonTintList!!.getColorForState(box.drawableState, 0))

        // Settings' testing tool dates the completion back one day, as if the day had turned.
        AppPrefs.debugUnlockNextLessonNow(app, DailyLifeLessons.all.size)
        // After pause and resume the screen shows lesson 2 with Save enabled again.
        controller.pause().resume()
        assertEquals("Lekcia 2", text(lesson, R.id.tvLessonHeader))
        assertTrue(lesson.findViewById<TextView>(R.id.btnLessonSave).isEnabled)
    }
}

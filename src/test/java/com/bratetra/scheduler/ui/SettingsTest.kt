/*
 * Tests the settings screen. Save writes each control to AppPrefs; a theme preview recreates the
 * activity without losing a picked sound; leaving through the bottom bar with an unsaved change
 * asks first; and the testing tools change stored data as their toasts say. The activity is built
 * in a field initializer, and JUnit creates a new test instance for each method, so every test
 * starts with a fresh screen. started() pops the next recorded activity start and returns only its
 * class name, or null when nothing was started.
 */
package com.bratetra.scheduler.ui

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.DailyLifeLessons
import com.bratetra.scheduler.pickRingtone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 12: the Settings screen (theme and background choice are in ThemesTest). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built when the test instance is created, before the test method runs.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun click(id: Int) = activity.findViewById<Button>(id).performClick()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Both safe calls make this return null when no activity was started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun saveStoresEveryChoiceAndCloses() {
        val sound = pickRingtone(activity, R.id.btnPickDefaultSound)
        // Spinner positions map to policy strings: position 1 here is saved as "vibrate", and
        // position 2 in the next spinner is saved as "silent".
        activity.findViewById<Spinner>(R.id.spDefaultWakePolicy).setSelection(1)
        activity.findViewById<Spinner>(R.id.spDefaultDayPolicy).setSelection(2)
        // The tutorial starts off, so one click turns it on, which the assertion below expects.
        activity.findViewById<Switch>(R.id.swTutorial).performClick()

        click(R.id.btnSaveSettings)

        assertEquals(sound.toString(), AppPrefs.savedDefaultAlarmSoundUri(app))
        assertEquals("vibrate", AppPrefs.defaultWakeAlertPolicy(app))
        assertEquals("silent", AppPrefs.defaultDayAlertPolicy(app))
        assertTrue(AppPrefs.tutorialEnabled(app))
        // The screen has no hydration choice; the stored default stays.
        assertEquals("push", AppPrefs.defaultHydrationAlertPolicy(app))
        assertEquals(app.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun soundPickedBeforeAThemePreviewIsStillSaved() {
        // The controller is kept because a theme preview replaces the activity, and
        // controller.get() then returns the new instance.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val first = controller.get()
        val sound = pickRingtone(first, R.id.btnPickDefaultSound)
        // Choosing a theme applies it at once as a preview, without pressing save.
        first.findViewById<Spinner>(R.id.spAppTheme).setSelection(ThemeManager.orderedKeys.indexOf("obsidian"))
        // The recreation is posted, so it happens only when the looper is drained.
        idle()
        // The preview recreated the screen.
        assertNotSame(first, controller.get())
        // Saving on the recreated screen must still carry the sound picked before the recreation.
        controller.get().findViewById<Button>(R.id.btnSaveSettings).performClick()
        assertEquals("obsidian", AppPrefs.appTheme(app))
        assertEquals(sound.toString(), AppPrefs.savedDefaultAlarmSoundUri(app))
    }

    @Test
    fun unsavedChangePromptsBeforeTheBottomBarLeaves() {
        fun leaveWith(button: Int): String? {
            click(R.id.navTodo)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text
            assertEquals(app.getString(R.string.settings_save_prompt_message), message.toString())
            dialog.getButton(button).performClick()
            idle()
            return started()
        }
        // Creates the pending change that makes the bar ask before leaving.
        activity.findViewById<Switch>(R.id.swTutorial).performClick()

        // The neutral answer stays on the screen, so nothing is started.
        assertNull(leaveWith(DialogInterface.BUTTON_NEUTRAL))
        // The negative answer leaves without saving, as the next check confirms. The change is
        // still pending on this same activity, so the prompt appears again next time.
        assertEquals(TodoActivity::class.java.name, leaveWith(DialogInterface.BUTTON_NEGATIVE))
        assertFalse(AppPrefs.tutorialEnabled(app))
        // The positive answer saves first and then leaves.
        assertEquals(TodoActivity::class.java.name, leaveWith(DialogInterface.BUTTON_POSITIVE))
        assertTrue(AppPrefs.tutorialEnabled(app))

        // Saved, so nothing is pending: the bar leaves at once.
        click(R.id.navHome)
        assertEquals(HomeActivity::class.java.name, started())
    }

    @Test
    fun testingToolsDoWhatTheirToastsSay() {
        // Seeds demo tasks; the toast must match what was done.
        click(R.id.btnTestSeedTodos)
        assertEquals("Demo úlohy pridané.", ShadowToast.getTextOfLatestToast())
        assertTrue(AppPrefs.todoEntries(app).isNotEmpty())
        click(R.id.btnTestClearTodos)
        assertTrue(AppPrefs.todoEntries(app).isEmpty())

        click(R.id.btnTestSeedCustomMode)
        assertTrue(AppPrefs.scheduleBlocks(app, "Custom Mode").isNotEmpty())
        click(R.id.btnTestClearCustomMode)
        assertTrue(AppPrefs.scheduleBlocks(app, "Custom Mode").isEmpty())

        // The lesson count is passed to dailyLifeLessonState as the size of the lesson set.
        val total = DailyLifeLessons.all.size
        click(R.id.btnTestCompleteLesson)
        assertTrue(AppPrefs.dailyLifeLessonState(app, total).completedToday)
        click(R.id.btnTestUnlockLesson)
        // From a fresh state, unlock moves the lesson index from 0 to 1, and reset brings it back
        // to 0.
        assertEquals(1, AppPrefs.dailyLifeLessonState(app, total).index)
        click(R.id.btnTestResetLessons)
        assertEquals(0, AppPrefs.dailyLifeLessonState(app, total).index)

        // Each open button starts the named screen, and each start is popped in order.
        click(R.id.btnTestOpenLessons)
        assertEquals(DailyLifeLessonActivity::class.java.name, started())
        click(R.id.btnTestOpenCustomMode)
        assertEquals(CustomModeActivity::class.java.name, started())
    }
}

/*
 * Exercises the schedule form opened through three intent builders (a preset to adjust, the
 * default form and the custom rhythm) and checks what saving writes to AppPrefs and which wake
 * alarms are registered with AlarmManager. save() fills the wake and sleep fields, presses save
 * and drains the main looper so that posted dialogs and follow-up work run. armedWakeAlarms reads
 * the pending intents held by the shadow AlarmManager and keeps only those whose label starts with
 * the wake prefix, paired with their minute of day. Exact alarms are allowed before every test.
 */
package com.bratetra.scheduler.ui

import android.app.Activity
import android.app.AlarmManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.bratetra.scheduler.R
import com.bratetra.scheduler.alarm.AlarmScheduler
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.pickRingtone
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScheduleActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so the permission check reports that exact alarms are allowed.
     */
    @Before
    fun allowExactAlarms() = ShadowAlarmManager.setCanScheduleExactAlarms(true)

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(ScheduleActivity::class.java, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.save(wake: String, sleep: String) {
        findViewById<EditText>(R.id.etWakeTime).setText(wake)
        findViewById<EditText>(R.id.etSleepTime).setText(sleep)
        findViewById<Button>(R.id.btnSaveSchedule).performClick()
        // Confirmation dialogs and the steps after a save run from posted messages, so the looper
        // must be drained before anything is checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The armed wake alarms as (label, minute of day). */
    private fun armedWakeAlarms() =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }
            .filter { it.getStringExtra(AlarmScheduler.EXTRA_ALARM_LABEL)?.startsWith("Ranné budenie") == true }
            .map { it.getStringExtra(AlarmScheduler.EXTRA_ALARM_LABEL) to it.getIntExtra(AlarmScheduler.EXTRA_MINUTE_OF_DAY, -1) }

    @Test
    fun adjustedPresetShowsItsTimesAndSaveStoresModeAndArmsWakeAlarm() {
        // Adjusting a preset loads its wake time, sleep time and rhythm name into the form.
        val activity = open(ScheduleActivity.adjustModeIntent(app, "Režim športovca"))
        screenshot(activity, "schedule")
        assertEquals("06:00", activity.text(R.id.etWakeTime))
        assertEquals("22:00", activity.text(R.id.etSleepTime))
        assertEquals("Aktuálny rytmus: Rytmus športovca", activity.text(R.id.tvScheduleMode))
        // The reset button is shown because this mode has a preset to return to.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnResetModeDefaults).visibility)

        // "6:15" has no leading zero; the stored wake time below reads "06:15".
        activity.save("6:15", "22:15")
        // Another mode than the stored one is confirmed first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Drain the looper after confirming so the save finishes before it is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Režim športovca", AppPrefs.selectedMode(app))
        assertEquals("06:15", AppPrefs.wakeTime(app))
        // 6 h 15 min is 6 × 60 + 15 = 375, and the label carries the rhythm's display name.
        assertEquals(listOf("Ranné budenie: Rytmus športovca" to 375), armedWakeAlarms())
        // The preset's hydration policy, which the form does not show, is kept.
        assertEquals("push", AppPrefs.modeOverride(app, "Režim športovca")!!.hydrationAlertPolicy)
        // After a save the screen moves on to home.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Depends on the AlarmScheduler.cancel fix in ScheduleActivity.scheduleWakeAlarm (another helper's). */
    @Test
    fun savingTwiceLeavesOneWakeAlarmArmed() {
        // Two saves through two separate screens with the same default intent.
        open(ScheduleActivity.defaultIntent(app)).save("06:30", "22:30")
        open(ScheduleActivity.defaultIntent(app)).save("07:00", "23:00")
        // 7:00 is 7 × 60 = 420. Only the second alarm is armed and only one is stored, so the
        // second save replaces the first rather than adding to it.
        assertEquals(listOf("Ranné budenie: Vlastný rytmus" to 420), armedWakeAlarms())
        assertEquals(1, AppPrefs.getAlarms(app).size)
    }

    @Test
    fun sleepWindowOffTheGoalAsksFirstAndSavesNothing() {
        // Opens the custom rhythm rather than a preset.
        val activity = open(ScheduleActivity.customModeIntent(app))
        // The custom rhythm has no preset to reset to.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnResetModeDefaults).visibility)
        // Sleeping at 01:00 and waking at 06:30 leaves 5.5 hours, which brings up the mismatch
        // dialog instead of saving.
        activity.save("06:30", "01:00")
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(app.getString(R.string.schedule_sleep_mismatch_title), dialog.title)
        // The sleep time keeps its earlier value and no wake alarm is armed while the dialog is
        // unanswered.
        assertEquals("22:30", AppPrefs.sleepTime(app))
        assertTrue(armedWakeAlarms().isEmpty())
    }

    @Test
    fun resetRestoresThePresetValues() {
        // A preset whose wake time is 05:00.
        val activity = open(ScheduleActivity.adjustModeIntent(app, "Výzva 5:00"))
        activity.findViewById<EditText>(R.id.etWakeTime).setText("09:00")
        // The wake field and the sleep goal are moved away from the preset so that the reset has
        // something to undo.
        activity.findViewById<SeekBar>(R.id.seekSleepGoal).progress = 40
        activity.findViewById<Button>(R.id.btnResetModeDefaults).performClick()
        assertEquals("05:00", activity.text(R.id.etWakeTime))
        assertEquals("Cieľ spánku: 7.5 h", activity.text(R.id.tvSleepGoal))
        // The reset also confirms itself with a toast.
        assertEquals(app.getString(R.string.mode_defaults_restored), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickedRingtoneIsSavedWithTheMode() {
        val activity = open(ScheduleActivity.defaultIntent(app))
        // pickRingtone returns the URI it chose, which is compared with both stored records below.
        val picked = pickRingtone(activity, R.id.btnPickRingtone)
        activity.save("06:30", "22:30")
        // The default intent edits "Custom Mode", so the sound lands in that mode's override and
        // on its single stored alarm.
        assertEquals(picked.toString(), AppPrefs.modeOverride(app, "Custom Mode")!!.soundUri)
        assertEquals(picked.toString(), AppPrefs.getAlarms(app).single().soundUri)
    }
}

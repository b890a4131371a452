/*
 * Drives the three tools of AlarmHubActivity through its views: the alarm list (add, validation,
 * enable switch, edit dialog, delete), the stopwatch and the countdown timer. Alarm checks compare
 * the rows and AppPrefs with the shadow AlarmManager's armed entries. Time checks advance
 * Robolectric's main looper with pass, so the screen's repeating ticks and its clock move
 * together. The activity is built in a field initializer, so each test starts on a freshly set-up
 * screen.
 */
package com.bratetra.scheduler.ui

import android.app.AlarmManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumented, the screen's System.currentTimeMillis() follows Robolectric's clock, which idleFor moves.
@Config(instrumentedPackages = ["com.bratetra.scheduler.ui"])
class AlarmHubActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read lists the alarms armed at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val activity = Robolectric.buildActivity(AlarmHubActivity::class.java).setup().get()

    /**
     * Searches the whole window by default. Passing a row as root confines the lookup to that list
     * item, because every row reuses the same child ids.
     */
    private fun <T : View> v(id: Int, root: View = activity.window.decorView): T = root.findViewById(id)
    private fun click(id: Int, root: View = activity.window.decorView) = root.findViewById<View>(id).performClick()
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Child views of the list in display order.
     */
    private fun rows() = v<LinearLayout>(R.id.alarmListContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
    /**
     * Moves the looper clock forward and runs every message due within that span.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun addAlarm(time: String, label: String, vararg policies: Int) {
        v<EditText>(R.id.etAlarmTime).setText(time)
        v<EditText>(R.id.etAlarmLabel).setText(label)
        // Each box is set explicitly, ticked only if its id was passed, so nothing carries over
        // from an earlier add; passing no ids leaves all three unticked.
        for (id in listOf(R.id.cbAlarmPolicyRing, R.id.cbAlarmPolicyVibrate, R.id.cbAlarmPolicyPush)) v<CheckBox>(id).isChecked = id in policies
        click(R.id.btnAddAlarm)
    }

    /** Edit on the row, then sets the dialog's field (0 time, 1 label) and taps OK. */
    private fun edit(row: View, field: Int, value: String) {
        click(R.id.btnEditAlarmItem, row)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The appcompat custom panel holds the view the activity placed in the dialog, and its
        // first child contains the edit fields.
        val fields = dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup
        (fields.getChildAt(field) as EditText).setText(value)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the button answers through a posted message
    }

    @Test
    fun alarmsAddSwitchEditDelete() {
        addAlarm("22:00", "", R.id.cbAlarmPolicyPush)
        addAlarm("7:15", "Beh", R.id.cbAlarmPolicyRing, R.id.cbAlarmPolicyVibrate)
        // Rows are sorted by time, so the later-added 07:15 comes first. The hour 7 is padded to
        // 07, and the empty label falls back to Budík.
        assertEquals(listOf("Beh • 07:15 • ring,vibrate", "Budík • 22:00 • push"),
            rows().map { it.findViewById<TextView>(R.id.tvAlarmItemLabel).text.toString() })
        // Both alarms are enabled, so each is armed once.
        assertEquals(2, alarms.size)
        screenshot(activity, "alarm_hub")
        // A time of 25:99 is refused with a toast, and no third alarm is stored.
        addAlarm("25:99", "Zlý")
        assertEquals(app.getString(R.string.alarm_time_invalid), toast())
        assertEquals(2, AppPrefs.getAlarms(app).size)

        // run is the 07:15 Beh row. Its switch disarms the alarm and a second tap arms it again,
        // while the 22:00 alarm stays armed throughout.
        val run = rows()[0]
        click(R.id.swAlarmEnabled, run)
        assertEquals(1, alarms.size)
        click(R.id.swAlarmEnabled, run)
        assertEquals(2, alarms.size)

        // The stored minute becomes 6 * 60 + 45 = 405. The armed count stays 2, so the edit does
        // not leave a second entry for the same alarm.
        edit(run, 0, "06:45")
        assertEquals(6 * 60 + 45, AppPrefs.getAlarms(app).single { it.label == "Beh" }.minuteOfDay)
        assertEquals(2, alarms.size)

        // The rows are read again after the edit. Index 1 is the 22:00 alarm, and deleting it
        // removes both its stored and its armed entry.
        click(R.id.btnDeleteAlarmItem, rows()[1])
        assertEquals(listOf("Beh"), AppPrefs.getAlarms(app).map { it.label })
        assertEquals(1, alarms.size)
    }

    @Test
    fun editingASwitchedOffAlarmKeepsItOff() {
        addAlarm("7:15", "Beh", R.id.cbAlarmPolicyRing)
        // Once switched off nothing is armed. A label-only edit must keep the stored flag, the
        // switch and the armed count all off, while the row shows the new label.
        click(R.id.swAlarmEnabled, rows()[0])
        edit(rows()[0], 1, "Plávanie")
        assertFalse(AppPrefs.getAlarms(app).single().enabled)
        assertEquals(0, alarms.size)
        assertEquals("Plávanie • 07:15 • ring", rows().single().findViewById<TextView>(R.id.tvAlarmItemLabel).text.toString())
        assertFalse(v<Switch>(R.id.swAlarmEnabled, rows().single()).isChecked)
    }

    @Test
    fun stopwatchStartLapPauseReset() {
        click(R.id.btnShowStopwatch)
        click(R.id.btnStopwatchStartPause)
        pass(2); click(R.id.btnStopwatchLap)
        pass(3); click(R.id.btnStopwatchLap)
        val laps = v<LinearLayout>(R.id.lapListContainer)
        // The patterns let only the last hundredths digit vary, so the split must be 3.00 to 3.09
        // s and the total 5.00 to 5.09 s.
        assertEquals(2, laps.childCount)
        // Newest lap on top: its split since lap 1, then the total.
        assertTrue((laps.getChildAt(0) as TextView).text.matches(Regex("Kolo 2: 00:03\\.0\\d \\(spolu 00:05\\.0\\d\\)")))

        click(R.id.btnStopwatchStartPause)
        // While paused, four seconds of clock must leave the display unchanged. Reset then returns
        // it to zero and clears the laps.
        val paused = text(R.id.tvStopwatch)
        pass(4)
        assertEquals(paused, text(R.id.tvStopwatch))
        click(R.id.btnStopwatchReset)
        assertEquals("00:00.00", text(R.id.tvStopwatch))
        assertEquals(0, laps.childCount)
    }

    @Test
    fun timerStartPauseResumeCancelAndPreset() {
        click(R.id.btnShowTimer)
        v<EditText>(R.id.etTimerMinutes).setText("1")
        click(R.id.btnTimerStart)
        // One minute is entered, and 10 s later 50 s remain. While paused, a further 10 s changes
        // nothing; after resuming it drops to 40 s, and cancel shows zero.
        pass(10); assertEquals("00:00:50", text(R.id.tvTimer))
        click(R.id.btnTimerPauseResume)
        pass(10); assertEquals("00:00:50", text(R.id.tvTimer))
        click(R.id.btnTimerPauseResume)
        pass(10); assertEquals("00:00:40", text(R.id.tvTimer))
        click(R.id.btnTimerCancel)
        pass(1); assertEquals("00:00:00", text(R.id.tvTimer))

        // A preset starts without the fields, so one second after the 5 preset the display reads
        // 4:59.
        click(R.id.btnPreset5)
        pass(1); assertEquals("00:04:59", text(R.id.tvTimer))
    }

    @Test
    fun timerRefusesZeroAndAnnouncesFinish() {
        click(R.id.btnTimerStart)
        assertEquals(app.getString(R.string.timer_minutes_invalid), toast())
        // Clearing the toasts ensures the next assertion reads a toast shown by the second
        // refusal, not the first.
        ShadowToast.reset()
        v<EditText>(R.id.etTimerSeconds).setText("0")
        click(R.id.btnTimerStart)
        assertEquals(app.getString(R.string.timer_minutes_invalid), toast())

        // A 3 s timer given 4 s of clock ends with the finished toast and a zero display.
        v<EditText>(R.id.etTimerSeconds).setText("3")
        click(R.id.btnTimerStart)
        pass(4)
        assertEquals(app.getString(R.string.timer_finished), toast())
        assertEquals("00:00:00", text(R.id.tvTimer))
    }
}

/*
 * Tests the event form of CalendarActivity: adding events with and without a reminder, list order,
 * deletion, and refusal of an empty title or an unparsable date. Dates are built relative to today
 * with daysAhead, so every event lies in the future. Reminders are checked against the shadow
 * AlarmManager.
 */
package com.bratetra.scheduler.ui

import android.app.AlarmManager
import android.widget.*
import com.bratetra.scheduler.R
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalendarActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
    private val rows get() = activity.findViewById<LinearLayout>(R.id.calendarEventsContainer)

    /**
     * Produces yyyy-MM-dd HH:mm text for today plus the given days, in the default time zone.
     */
    private fun daysAhead(days: Int, time: String) = SimpleDateFormat("yyyy-MM-dd")
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }.time) + " " + time

    private fun add(title: String, dateTime: String, alarmOffsetPosition: Int? = null) {
        activity.findViewById<EditText>(R.id.etEventTitle).setText(title)
        activity.findViewById<EditText>(R.id.etEventDateTime).setText(dateTime)
        // The reminder box is ticked, and the spinner set, only when an offset position is given.
        activity.findViewById<CheckBox>(R.id.cbEventAlarm).isChecked = alarmOffsetPosition != null
        alarmOffsetPosition?.let { activity.findViewById<Spinner>(R.id.spEventAlarmOffset).setSelection(it) }
        activity.findViewById<Button>(R.id.btnAddCalendarEvent).performClick()
    }

    @Test
    fun addListAndDeleteEvents() {
        // Exact alarms are allowed so that the reminder can be armed.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        add("Zubár", daysAhead(2, "10:00"), alarmOffsetPosition = 2) // 15 min vopred
        add("Porada", daysAhead(1, "08:30"))

        // Parsing with the same pattern makes the expected trigger, the event time minus 900000
        // ms, match to the millisecond. Porada, added without a reminder, arms nothing.
        val eventAt = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(daysAhead(2, "10:00"))!!.time
        assertEquals(listOf(eventAt - 15 * 60_000L), alarms.map { it.triggerAtMs })
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvCalendarEventTitle).text.toString() }
        // Rows are sorted by date, so tomorrow's Porada precedes Zubár even though it was added
        // second.
        assertEquals(listOf("Porada", "Zubár"), titles)
        screenshot(activity, "calendar")

        // Deleting row 1, the event that has the reminder, also cancels its alarm.
        rows.getChildAt(1).findViewById<Button>(R.id.btnDeleteCalendarEvent).performClick()
        assertEquals(1, rows.childCount)
        assertEquals(0, alarms.size)
    }

    @Test
    fun emptyTitleOrBadDateIsRefused() {
        // Each refusal shows its own toast, and no row is added.
        add("", daysAhead(1, "08:30"))
        assertEquals(app.getString(R.string.calendar_title_required), ShadowToast.getTextOfLatestToast())
        add("Porada", "zajtra ráno")
        assertEquals(app.getString(R.string.calendar_datetime_invalid), ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows.childCount)
    }
}

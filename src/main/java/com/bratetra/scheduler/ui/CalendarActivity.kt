/*
 * Screen for creating, listing and deleting calendar events, each of which can carry a one-off
 * alarm. onCreate binds the views, builds the themed spinners and fills the date field with the
 * current time. The add button runs saveEvent, which checks the input and maps the spinner
 * positions to a policy and an offset. If the alarm box is ticked, scheduleCalendarAlarm stores
 * and schedules an alarm, and saveEvent then persists the event with that alarm's id. renderEvents
 * rebuilds the list from AppPrefs after each change, and a delete also cancels and removes the
 * linked alarm.
 */
package com.bratetra.scheduler.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bratetra.scheduler.R
import com.bratetra.scheduler.alarm.AlarmScheduler
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.data.CalendarEvent

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

class CalendarActivity : AppCompatActivity() {
    private lateinit var etTitle: EditText
    /**
     * Holds text in the form "yyyy-MM-dd HH:mm"; saveEvent reads it back through parseDateTime.
     */
    private lateinit var etDateTime: EditText
    private lateinit var calendarView: CalendarView
    private lateinit var cbAlarm: CheckBox
    private lateinit var spAlarmPolicy: Spinner
    private lateinit var spAlarmOffset: Spinner
    private lateinit var eventsContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.prepare(this)
        setContentView(R.layout.activity_calendar)
        UiTheme.apply(this)
        AppMenu.wire(this)

        etTitle = findViewById(R.id.etEventTitle)
        etDateTime = findViewById(R.id.etEventDateTime)
        calendarView = findViewById(R.id.calendarView)
        cbAlarm = findViewById(R.id.cbEventAlarm)
        spAlarmPolicy = findViewById(R.id.spEventAlarmPolicy)
        spAlarmOffset = findViewById(R.id.spEventAlarmOffset)
        eventsContainer = findViewById(R.id.calendarEventsContainer)
        // Spinners are built before setupDefaults, and the date listener is attached only after
        // the field has its first value.
        setupThemeAwareSpinners()
        applyCalendarTheme()
        setupDefaults()

        findViewById<Button>(R.id.btnAddCalendarEvent).setOnClickListener { saveEvent() }
        // Picking a date keeps the time already typed, or falls back to 09:00
        calendarView.setOnDateChangeListener { _, year, month, day ->
            val time = etDateTime.text.toString().trim().split(Regex("\\s+")).getOrNull(1) ?: "09:00"
            // CalendarView months are zero-based, so month index 0 is written as 01.
            etDateTime.setText(String.format(Locale.getDefault(), "%04d-%02d-%02d %s", year, month + 1, day, time))
        }

        Navigation.wire(this)
        renderEvents()
    }

    /**
     * Rebuilds the spinner adapters so they pick up the current palette colours, which each
     * adapter captures when it is created.
     */
    override fun onResume() {
        super.onResume()
        UiTheme.apply(this)
        setupThemeAwareSpinners()
        applyCalendarTheme()
    }

    private fun setupDefaults() {
        val calendar = Calendar.getInstance()
        etDateTime.setText(
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(calendar.time)
        )
    }

    private fun applyCalendarTheme() {
        val palette = ThemeManager.current(this)
        ThemeManager.styleCalendar(calendarView, palette)
        if (palette.isLight) {
            calendarView.setWeekDayTextAppearance(R.style.TextAppearance_CalendarWeekDay_Light)
            calendarView.setDateTextAppearance(R.style.TextAppearance_CalendarDate_Light)
        }
    }

    private fun setupThemeAwareSpinners() {
        val policies = resources.getStringArray(R.array.alert_policy_basic_entries).toList()
        val offsets = listOf(
            "V čase udalosti",
            "5 min vopred",
            "15 min vopred",
            "30 min vopred",
            "60 min vopred"
        )
        // Positions are read before the adapters are replaced so the user's choice survives a
        // rebuild; with no adapter yet the position is -1, and it is clamped to 0.
        val policyIndex = spAlarmPolicy.selectedItemPosition.coerceAtLeast(0)
        val offsetIndex = spAlarmOffset.selectedItemPosition.coerceAtLeast(0)
        spAlarmPolicy.adapter = themedSpinnerAdapter(policies)
        spAlarmOffset.adapter = themedSpinnerAdapter(offsets)
        // Clamping keeps the old index valid if the new list is shorter.
        spAlarmPolicy.setSelection(policyIndex.coerceAtMost(policies.lastIndex))
        spAlarmOffset.setSelection(offsetIndex.coerceAtMost(offsets.lastIndex))
    }

    private fun themedSpinnerAdapter(items: List<String>): ArrayAdapter<String> {
        val palette = ThemeManager.current(this)
        val textColor = palette.primaryText
        val dropBg = palette.card
        // Text and dropdown colours are fixed when the adapter is created, so a theme change only
        // shows once onResume builds a new adapter.
        return object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items) {
            init {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.setTextColor(textColor)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                (view as? TextView)?.setTextColor(textColor)
                view.setBackgroundColor(dropBg)
                return view
            }
        }
    }

    private fun saveEvent() {
        val title = etTitle.text.toString().trim()
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.calendar_title_required, Toast.LENGTH_SHORT).show()
            return
        }
        val eventAt = parseDateTime(etDateTime.text.toString().trim())
        // Rejects text that cannot be parsed and any time at or before now, so only future events
        // are saved.
        if (eventAt == null || eventAt <= System.currentTimeMillis()) {
            Toast.makeText(this, R.string.calendar_datetime_invalid, Toast.LENGTH_SHORT).show()
            return
        }
        // Positions map to the order of the policy entries, so that array must keep this order;
        // any other position, including -1, falls back to "ring".
        val policy = when (spAlarmPolicy.selectedItemPosition) {
            1 -> "vibrate"
            2 -> "push"
            else -> "ring"
        }
        // Positions follow the order of the offsets list in setupThemeAwareSpinners, and an
        // unknown position means no offset.
        val offsetMinutes = when (spAlarmOffset.selectedItemPosition) {
            1 -> 5
            2 -> 15
            3 -> 30
            4 -> 60
            else -> 0
        }
        val eventId = UUID.randomUUID().toString()
        // If scheduling fails, nothing is saved and the title stays in the field so the user can
        // retry.
        val alarmId = if (cbAlarm.isChecked) {
            scheduleCalendarAlarm(eventId, title, eventAt, policy, offsetMinutes) ?: return
        } else {
            null
        }
        // Policy and offset are stored even when the alarm is off, with alarmId left null.
        AppPrefs.upsertCalendarEvent(
            this,
            CalendarEvent(
                id = eventId,
                title = title,
                eventAtMillis = eventAt,
                alarmEnabled = cbAlarm.isChecked,
                alarmPolicy = policy,
                alarmOffsetMinutes = offsetMinutes,
                alarmId = alarmId
            )
        )
        etTitle.setText("")
        renderEvents()
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
    }

    // Returns the new alarm id, or null when no alarm could be scheduled
    private fun scheduleCalendarAlarm(
        eventId: String,
        title: String,
        eventAt: Long,
        policy: String,
        offsetMinutes: Int
    ): Int? {
        // Without exact-alarm permission, this opens the system settings screen; runCatching
        // swallows the exception thrown when no activity handles that intent.
        if (!AlarmScheduler.canScheduleExactAlarms(this)) {
            runCatching {
                startActivity(Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
            }
            Toast.makeText(this, R.string.permissions_open_exact_alarm, Toast.LENGTH_SHORT).show()
            return null
        }
        // The Long literal keeps the product in Long arithmetic; an offset of 15 subtracts 900000
        // ms.
        val triggerAtMillis = eventAt - (offsetMinutes * 60000L)
        // If the offset puts the trigger in the past, this says so and returns null, and saveEvent
        // stops without saving the event.
        if (triggerAtMillis <= System.currentTimeMillis()) {
            Toast.makeText(this, "Pripomienka by bola v minulosti. Zvoľ kratší predstih.", Toast.LENGTH_SHORT).show()
            return null
        }
        // Converts the trigger to local wall-clock minutes, so a trigger at 08:45 gives 525.
        val triggerMinuteOfDay = minuteOfDay(triggerAtMillis)
        val alarmId = AppPrefs.nextAlarmId(this)
        // The label embeds the event id and title; repeatDaysMask is set to NO_REPEAT_MASK and
        // triggerAtMillis carries the exact trigger time.
        val item = AlarmItem(
            id = alarmId,
            minuteOfDay = triggerMinuteOfDay,
            label = "Calendar:$eventId:$title",
            soundUri = AppPrefs.defaultAlarmSoundUri(this),
            repeatDaysMask = AlarmItem.NO_REPEAT_MASK,
            enabled = true,
            alertPolicy = policy,
            triggerAtMillis = triggerAtMillis
        )
        // The alarm is appended to the stored list before it is scheduled, and its id is returned
        // for the event to keep.
        val list = AppPrefs.getAlarms(this).toMutableList()
        list += item
        AppPrefs.saveAlarms(this, list)
        AlarmScheduler.schedule(this, item)
        return alarmId
    }

    private fun renderEvents() {
        // Events are sorted by ascending time, and the container is cleared so each call redraws
        // the whole list.
        val events = AppPrefs.calendarEvents(this).sortedBy { it.eventAtMillis }
        eventsContainer.removeAllViews()
        // A Slovak locale is used for day and month names whatever the device locale is.
        val format = SimpleDateFormat("EEE, dd. MMM yyyy • HH:mm", Locale("sk"))
        events.forEach { event ->
            val itemView = layoutInflater.inflate(R.layout.item_calendar_event, eventsContainer, false)
            ThemeManager.applyTo(this, itemView)
            itemView.findViewById<TextView>(R.id.tvCalendarEventTitle).text = event.title
            itemView.findViewById<TextView>(R.id.tvCalendarEventMeta).text =
                format.format(event.eventAtMillis) + (if (event.alarmEnabled) " • budík ${event.alarmPolicy}" else "")
            itemView.findViewById<Button>(R.id.btnDeleteCalendarEvent).setOnClickListener {
                // Only events with a linked alarm reach this block; the alarm is cancelled and
                // dropped from the stored list before the event itself is deleted.
                event.alarmId?.let { id ->
                    AlarmScheduler.cancel(this, id)
                    AppPrefs.saveAlarms(this, AppPrefs.getAlarms(this).filterNot { it.id == id })
                }
                AppPrefs.deleteCalendarEvent(this, event.id)
                renderEvents()
            }
            eventsContainer.addView(itemView)
        }
    }

    /**
     * Accepts exactly two whitespace-separated tokens, date then time, and returns epoch millis in
     * the default time zone or null.
     */
    private fun parseDateTime(raw: String): Long? {
        val parts = raw.trim().split(Regex("\\s+"))
        if (parts.size != 2) return null
        val datePart = parts[0]
        val timePart = parts[1]
        // The time token goes through AppPrefs.parseMinuteOfDayFlexible, and a null result rejects
        // the input.
        val minute = AppPrefs.parseMinuteOfDayFlexible(timePart) ?: return null
        val date = runCatching {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                // Strict parsing rejects out-of-range fields such as month 13, and the
                // ParseException it throws is turned into null by runCatching.
                isLenient = false
            }.parse(datePart)
        }.getOrNull() ?: return null
        // Splits the minute of day into hour and minute, so 450 becomes 07:30, and zeroes seconds
        // and millis so the stored time falls on an exact minute.
        val calendar = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, minute / 60)
            set(Calendar.MINUTE, minute % 60)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Reads the local hour and minute, so 14:05 gives 14 * 60 + 5 = 845.
     */
    private fun minuteOfDay(ms: Long): Int {
        val calendar = Calendar.getInstance().apply { timeInMillis = ms }
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }
}

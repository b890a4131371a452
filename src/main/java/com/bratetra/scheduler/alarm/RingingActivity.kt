/*
 * Shows a full-screen ringing screen that turns the screen on and appears over the lock screen. It
 * displays the alarm's time from the launch intent and hands Stop and Snooze to
 * AlarmRingingService before finishing. Both actions receive the intent's alarm id as it is,
 * including -1 when the extra is absent.
 */
package com.bratetra.scheduler.alarm

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bratetra.scheduler.R
import com.bratetra.scheduler.ui.ThemeManager
import com.bratetra.scheduler.ui.UiTheme
import java.util.Locale

class RingingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ThemeManager.prepare runs before setContentView, and UiTheme.apply runs after it, once
        // the inflated views exist.
        ThemeManager.prepare(this)

        // API 27+ has dedicated lock-screen methods, but the window flags below are added on every
        // version, and keep-screen-on has only the flag form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )

        setContentView(R.layout.activity_ringing)
        UiTheme.apply(this)

        val minuteOfDay = intent.getIntExtra(AlarmScheduler.EXTRA_MINUTE_OF_DAY, -1)
        val alarmId = intent.getIntExtra(AlarmScheduler.EXTRA_ALARM_ID, -1)

        // Only 0 to 1439 is a valid minute of the day; the -1 default from a missing extra shows
        // the generic title instead.
        val timeText = if (minuteOfDay in 0..1439) formatTime(minuteOfDay) else getString(R.string.ringing_title)
        findViewById<TextView>(R.id.tvRingingTime).text = timeText

        findViewById<Button>(R.id.btnStopAlarm).setOnClickListener {
            AlarmRingingService.stop(this, alarmId)
            finish()
        }

        findViewById<Button>(R.id.btnSnoozeAlarm).apply {
            // The label fixes the snooze length at 10 minutes, the same as scheduleSnooze's
            // default.
            text = getString(R.string.snooze_alarm_with_minutes, 10)
            setOnClickListener {
                AlarmRingingService.snooze(this@RingingActivity, alarmId)
                finish()
            }
        }
    }

    /**
     * Example: 450 splits into 7 and 30 and is formatted as 07:30.
     */
    private fun formatTime(minuteOfDay: Int): String {
        val hour = minuteOfDay / 60
        val minute = minuteOfDay % 60
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
    }
}

/*
 * Arms and cancels the app's alarms through AlarmManager; every alarm is a broadcast to
 * AlarmReceiver whose extras carry the alarm id, minute of day, label, sound URI and alert policy.
 * schedule works out the next trigger time from the item's minute of day, repeat mask or stored
 * one-shot time, then hands it to scheduleRtcAlarm. That method prefers an alarm-clock entry and
 * falls back to an inexact wake-up alarm. Snoozes use their own request-code range, so a regular
 * alarm and its snooze can be pending together, and cancel clears both.
 */
package com.bratetra.scheduler.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.ui.HomeActivity
import java.util.Calendar

object AlarmScheduler {

    /**
     * These are the extra keys the receiving side reads back; RingingActivity reads the
     * minute-of-day key and the id key.
     */
    const val EXTRA_ALARM_ID = "extra_alarm_id"
    const val EXTRA_MINUTE_OF_DAY = "extra_minute_of_day"
    const val EXTRA_ALARM_LABEL = "extra_alarm_label"
    const val EXTRA_ALARM_SOUND_URI = "extra_alarm_sound_uri"
    const val EXTRA_ALERT_POLICY = "extra_alert_policy"
    const val EXTRA_IS_SNOOZE = "extra_is_snooze"

    /**
     * This offsets snooze request codes from regular alarms, whose request code is the alarm id
     * itself; the two ranges stay apart only while alarm ids stay below this value.
     */
    private const val SNOOZE_REQUEST_CODE_BASE = 100000

    /**
     * A disabled alarm is skipped, not cancelled, so any broadcast already pending for it stays in
     * place.
     */
    fun schedule(context: Context, alarm: AlarmItem) {
        if (!alarm.enabled) {
            return
        }

        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val pendingIntent = buildPendingIntent(context, alarm)
        // The show intent uses request code 40000 + id; for example, alarm 7 uses broadcast code 7
        // and show code 40007.
        scheduleRtcAlarm(
            alarmManager = alarmManager,
            context = context,
            triggerAtMillis = calculateNextTriggerMillis(
                minuteOfDay = alarm.minuteOfDay,
                repeatDaysMask = alarm.repeatDaysMask,
                oneShotTriggerMillis = alarm.triggerAtMillis
            ),
            operation = pendingIntent,
            showRequestCode = 40000 + alarm.id
        )
    }

    fun scheduleAll(context: Context, alarms: List<AlarmItem>) {
        alarms.filter { it.enabled }.forEach { schedule(context, it) }
    }

    /**
     * The lookup intent carries no extras but still matches the one from buildPendingIntent,
     * because PendingIntent matching compares the request code and component, not extras.
     */
    fun cancel(context: Context, alarmId: Int) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            alarmId,
            Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // This removes the scheduled alarm, then cancel() invalidates the PendingIntent itself.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()

        cancelSnoozeFor(context, alarmId)
    }

    /**
     * Arms a one-off alarm snoozeMinutes from now and returns its trigger time, or null without an
     * AlarmManager. Example: 10 minutes at 07:30:20 adds 600000 ms, so the minute-of-day extra is
     * 460 (07:40).
     */
    fun scheduleSnooze(
        context: Context,
        snoozeMinutes: Int = 10,
        alarmId: Int = -1,
        alarmLabel: String? = null,
        alarmSoundUri: String? = null,
        alertPolicy: String? = null
    ): Long? {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return null
        val triggerAtMillis = System.currentTimeMillis() + (snoozeMinutes * 60_000L)
        val minuteOfDay = minuteOfDayFromMillis(triggerAtMillis)
        // The default id of -1 becomes 0 for the request code, so id-less snoozes share code
        // 100000 and replace each other, while the extra keeps the raw id.
        val safeAlarmId = alarmId.coerceAtLeast(0)

        val snoozeIntent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra(EXTRA_ALARM_ID, alarmId)
            putExtra(EXTRA_MINUTE_OF_DAY, minuteOfDay)
            putExtra(EXTRA_ALARM_LABEL, alarmLabel)
            putExtra(EXTRA_ALARM_SOUND_URI, alarmSoundUri)
            putExtra(EXTRA_ALERT_POLICY, alertPolicy)
            // This marks the broadcast as a snooze; buildPendingIntent never sets this extra.
            putExtra(EXTRA_IS_SNOOZE, true)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            SNOOZE_REQUEST_CODE_BASE + safeAlarmId,
            snoozeIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        scheduleRtcAlarm(
            alarmManager = alarmManager,
            context = context,
            triggerAtMillis = triggerAtMillis,
            operation = pendingIntent,
            showRequestCode = 150000 + safeAlarmId
        )
        return triggerAtMillis
    }

    /**
     * This rebuilds the snooze PendingIntent with the same coerced request code that
     * scheduleSnooze uses, so the system matches it and removes it.
     */
    fun cancelSnoozeFor(context: Context, alarmId: Int) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val safeAlarmId = alarmId.coerceAtLeast(0)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            SNOOZE_REQUEST_CODE_BASE + safeAlarmId,
            Intent(context, AlarmReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }

    /**
     * Before Android 12, exact alarms need no permission, so the check passes; from Android 12 on,
     * a missing AlarmManager counts as not allowed.
     */
    fun canScheduleExactAlarms(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return false
        return alarmManager.canScheduleExactAlarms()
    }

    private fun buildPendingIntent(context: Context, alarm: AlarmItem): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra(EXTRA_ALARM_ID, alarm.id)
            putExtra(EXTRA_MINUTE_OF_DAY, alarm.minuteOfDay)
            putExtra(EXTRA_ALARM_LABEL, alarm.label)
            putExtra(EXTRA_ALARM_SOUND_URI, alarm.soundUri)
            putExtra(EXTRA_ALERT_POLICY, alarm.alertPolicy)
        }

        // The request code is the alarm id, so rescheduling the same id reuses its PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces the old extras.
        return PendingIntent.getBroadcast(
            context,
            alarm.id,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * This activity opens when the user taps the system's next-alarm indicator; CLEAR_TOP brings
     * an existing HomeActivity forward instead of stacking another one.
     */
    private fun alarmClockShowPendingIntent(context: Context, requestCode: Int): PendingIntent {
        val intent = Intent(context, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun scheduleRtcAlarm(
        alarmManager: AlarmManager,
        context: Context,
        triggerAtMillis: Long,
        operation: PendingIntent,
        showRequestCode: Int
    ) {
        // setAlarmClock is tried only when exact alarms are allowed, and the runCatching result
        // decides whether the inexact path below still runs.
        if (canScheduleExactAlarms(context)) {
            val scheduledClock = runCatching {
                alarmManager.setAlarmClock(
                    AlarmManager.AlarmClockInfo(
                        triggerAtMillis,
                        alarmClockShowPendingIntent(context, showRequestCode)
                    ),
                    operation
                )
            }.isSuccess
            if (scheduledClock) return
        }
        // Inexact fallback when exact alarms are not allowed or setAlarmClock failed
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation)
    }

    /**
     * This uses the device's default time zone through Calendar; for example, minuteOfDay 450
     * splits into 07:30.
     */
    private fun calculateNextTriggerMillis(
        minuteOfDay: Int,
        repeatDaysMask: Int,
        oneShotTriggerMillis: Long? = null
    ): Long {
        val hour = minuteOfDay / 60
        val minute = minuteOfDay % 60
        val now = Calendar.getInstance()
        val safeRepeatMask = AlarmItem.sanitizeRepeatMask(repeatDaysMask)

        // For a one-shot alarm, a stored trigger still in the future wins. Otherwise the alarm
        // goes to the next occurrence of that clock time: today if it is still ahead, else
        // tomorrow.
        if (safeRepeatMask == AlarmItem.NO_REPEAT_MASK) {
            if (oneShotTriggerMillis != null && oneShotTriggerMillis > now.timeInMillis) {
                return oneShotTriggerMillis
            }
            val candidate = Calendar.getInstance().apply {
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
            }
            if (candidate.timeInMillis <= now.timeInMillis) {
                candidate.add(Calendar.DAY_OF_YEAR, 1)
            }
            return candidate.timeInMillis
        }

        // The loop checks eight offsets so that the same weekday next week is found when today's
        // time has passed. Example: only Monday is enabled, the time is Monday 08:00 and the alarm
        // is 07:30; offset 0 is past, offsets 1 to 6 are other days, and offset 7 gives next
        // Monday.
        for (dayOffset in 0..7) {
            val candidate = Calendar.getInstance().apply {
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                add(Calendar.DAY_OF_YEAR, dayOffset)
            }
            val calendarDay = candidate.get(Calendar.DAY_OF_WEEK)
            // DAY_OF_WEEK uses Calendar's numbering, with Sunday as 1 and Saturday as 7;
            // isDayEnabled receives that value.
            if (AlarmItem.isDayEnabled(safeRepeatMask, calendarDay) && candidate.timeInMillis > now.timeInMillis) {
                return candidate.timeInMillis
            }
        }

        // This runs only when none of the eight days checked is enabled and still ahead; the alarm
        // then fires one minute from now.
        return now.timeInMillis + 60_000L
    }

    /**
     * Turns an absolute time into local minutes since midnight; for example, 07:40 gives 460.
     */
    private fun minuteOfDayFromMillis(timeMillis: Long): Int {
        val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }
}

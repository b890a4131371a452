package com.bratetra.scheduler.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.data.AppPrefs

/**
 * Receives the broadcasts armed by AlarmScheduler and BOOT_COMPLETED. An alarm broadcast hands all
 * its extras to AlarmRingingService unchanged.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A reboot clears AlarmManager, so every stored alarm is armed again; scheduleAll skips the
        // disabled ones.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            AlarmScheduler.scheduleAll(context, AppPrefs.getAlarms(context))
            return
        }

        context.startForegroundService(Intent(context, AlarmRingingService::class.java).putExtras(intent))

        // Each armed broadcast fires once, so a repeating alarm is armed again for its next day.
        // One-shot alarms (mask 0) are left as they are.
        val alarmId = intent.getIntExtra(AlarmScheduler.EXTRA_ALARM_ID, -1)
        AppPrefs.getAlarms(context)
            .firstOrNull { it.id == alarmId && it.repeatDaysMask != AlarmItem.NO_REPEAT_MASK }
            ?.let { AlarmScheduler.schedule(context, it) }
    }
}

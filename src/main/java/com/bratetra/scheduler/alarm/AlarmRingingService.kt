package com.bratetra.scheduler.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.data.AppPrefs

/**
 * Rings one alarm until stop or snooze ends it. The extras are the ones AlarmScheduler puts on the
 * alarm broadcast; AlarmReceiver passes them on.
 */
class AlarmRingingService : Service() {

    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val alarmId = intent?.getIntExtra(AlarmScheduler.EXTRA_ALARM_ID, -1) ?: -1
        val minuteOfDay = intent?.getIntExtra(AlarmScheduler.EXTRA_MINUTE_OF_DAY, -1) ?: -1
        val label = intent?.getStringExtra(AlarmScheduler.EXTRA_ALARM_LABEL)
        val soundUri = intent?.getStringExtra(AlarmScheduler.EXTRA_ALARM_SOUND_URI)
        val policy = AlarmItem.alertPolicyParts(intent?.getStringExtra(AlarmScheduler.EXTRA_ALERT_POLICY) ?: "ring")

        val ringingIntent = Intent(this, RingingActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(AlarmScheduler.EXTRA_MINUTE_OF_DAY, minuteOfDay)
            putExtra(AlarmScheduler.EXTRA_ALARM_ID, alarmId)
        }
        val fullScreen = PendingIntent.getActivity(
            this,
            alarmId.coerceAtLeast(0),
            ringingIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // A foreground service has to show a notification whatever the policy, so every alarm
        // posts it; "push" is always served by it.
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH).apply {
                description = getString(R.string.alarm_channel_description)
            }
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(label ?: getString(R.string.ringing_title))
            .setCategory(Notification.CATEGORY_ALARM)
            .setOngoing(true)
            .setContentIntent(fullScreen)
            .setFullScreenIntent(fullScreen, true)
            .build()
        startForeground(NOTIFICATION_ID, notification)

        // A newer alarm replaces a sound that is still playing.
        player?.release()
        player = null
        if ("ring" in policy) {
            val uri = Uri.parse(soundUri?.ifBlank { null } ?: AppPrefs.defaultAlarmSoundUri(this))
            // A sound that cannot be played must not keep the ringing screen from opening.
            player = runCatching {
                MediaPlayer().apply {
                    setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                    setDataSource(this@AlarmRingingService, uri)
                    isLooping = true
                    prepare()
                    start()
                }
            }.getOrNull()
        }
        if ("vibrate" in policy) {
            // Repeats 800 ms on, 600 ms off from index 0 until cancelled.
            getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 800, 600), 0))
        }

        startActivity(ringingIntent)
        AppPrefs.recordAlarmStarted(this, minuteOfDay)
        // A killed ringing is not restarted; the alarm is simply over.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        player?.release()
        player = null
        getSystemService(Vibrator::class.java)?.cancel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "alarm_ringing"
        private const val NOTIFICATION_ID = 4001

        // Only one alarm rings at a time, so alarmId is not needed to find it.
        fun stop(context: Context, alarmId: Int) {
            context.stopService(Intent(context, AlarmRingingService::class.java))
            AppPrefs.recordAlarmStopped(context)
        }

        /**
         * Label, sound and policy come from the stored alarm; an id that is not stored snoozes
         * with the defaults of scheduleSnooze.
         */
        fun snooze(context: Context, alarmId: Int) {
            context.stopService(Intent(context, AlarmRingingService::class.java))
            AppPrefs.markSnoozeUsed(context)
            val alarm = AppPrefs.getAlarms(context).firstOrNull { it.id == alarmId }
            AlarmScheduler.scheduleSnooze(
                context,
                alarmId = alarmId,
                alarmLabel = alarm?.label,
                alarmSoundUri = alarm?.soundUri,
                alertPolicy = alarm?.alertPolicy
            )
        }
    }
}

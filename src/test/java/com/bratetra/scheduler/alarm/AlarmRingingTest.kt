/*
 * Runs the alarm path end to end under Robolectric. An AlarmItem is stored in AppPrefs and armed
 * through AlarmScheduler. The shadow AlarmManager's PendingIntent is then sent by hand, and the
 * resulting service start is run as AlarmRingingService, which must in turn start RingingActivity.
 * The helpers fire and ring perform that sequence. Each test then inspects the shadow vibrator,
 * the MediaPlayer caught by the create listener, notifications, the alarms still armed and
 * AppPrefs daily stats.
 */
package com.bratetra.scheduler.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.widget.Button
import android.widget.TextView
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AlarmItem
import com.bratetra.scheduler.data.AppPrefs
import com.bratetra.scheduler.screenshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlarmRingingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each read asks the system service again and sees the shadow's current
     * state.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val vibrator get() = shadowOf(app.getSystemService(Vibrator::class.java))
    private var player: MediaPlayer? = null

    @Before
    fun playableSounds() {
        // Gives every data source a 1500 ms duration and no preparation delay. Any sound the
        // ringing code loads therefore has media info and can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        // Keeps the last MediaPlayer the code under test creates. It stays null when no player was
        // made, which the vibrate-only test relies on.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
    }

    /**
     * Every test alarm rings at minute 7 * 60 + 5 = 425, shown as 07:05. A repeat of 0 gives the
     * one-shot alarm that the re-arm test expects not to come back.
     */
    private fun alarm(id: Int, policy: String = "ring", repeat: Int = 0, enabled: Boolean = true) =
        AlarmItem(id, 7 * 60 + 5, "Test $id", null, repeat, enabled, policy)

    /** Stores and arms the alarm, lets AlarmManager fire it (and forget it) and returns the service start. */
    private fun fire(item: AlarmItem): Intent {
        // Appends to whatever is already stored, so two fire calls in one test leave both alarms
        // in AppPrefs.
        AppPrefs.saveAlarms(app, AppPrefs.getAlarms(app) + item)
        AlarmScheduler.schedule(app, item)
        // Exactly one armed alarm must carry this id; single throws if there are none or several.
        val operation = alarms.scheduledAlarms.single { idOf(it) == item.id }.operation!!
        // Cancelling before sending drops the fired entry the way AlarmManager forgets a one-shot
        // alarm. Anything armed afterwards was therefore armed again by the code handling the
        // fire.
        app.getSystemService(AlarmManager::class.java).cancel(operation)
        operation.send()
        // Runs the work the send posted to the main looper, so the service start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the oldest unread service start off Robolectric's queue.
        return shadowOf(app).nextStartedService
    }

    private fun ring(item: AlarmItem): Pair<ServiceController<AlarmRingingService>, RingingActivity> {
        // startCommand(0, 1) delivers the fired intent to onStartCommand with flags 0 and start id
        // 1.
        val service = Robolectric.buildService(AlarmRingingService::class.java, fire(item)).create().startCommand(0, 1)
        // The ringing screen is built from the intent the service sent, so it sees the same
        // extras.
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(RingingActivity::class.java.name, screen.component!!.className)
        return service to Robolectric.buildActivity(RingingActivity::class.java, screen).setup().get()
    }

    /**
     * Reads the id back from the intent saved in the PendingIntent; -1 means the extra is absent.
     */
    private fun idOf(armed: ScheduledAlarm) = shadowOf(armed.operation).savedIntent.getIntExtra(AlarmScheduler.EXTRA_ALARM_ID, -1)

    /**
     * Sorted, so comparisons do not depend on the order in which AlarmManager keeps its entries.
     */
    private fun armedIds() = alarms.scheduledAlarms.map(::idOf).sorted()

    @Test
    fun firedAlarmShowsItsTimeAndPlaysTheDefaultSound() {
        val (_, screen) = ring(alarm(1))
        assertEquals("07:05", screen.findViewById<TextView>(R.id.tvRingingTime).text.toString())
        screenshot(screen, "ringing")
        assertTrue(player!!.isPlaying)
        // The default sound URI is converted the same way ShadowMediaPlayer records its source, so
        // the two compare equal.
        val defaultSound = DataSource.toDataSource(app, Uri.parse(AppPrefs.defaultAlarmSoundUri(app)))
        assertEquals(defaultSound, shadowOf(player).dataSource)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun vibratePushPolicyVibratesAndNotifiesWithoutSound() {
        // Without ring in the policy no player is created. The push part posts exactly one
        // notification, and its full-screen intent opens RingingActivity with minute 425.
        ring(alarm(1, policy = "vibrate,push"))
        assertTrue(vibrator.isVibrating)
        assertNull(player)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val fullScreen = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(RingingActivity::class.java.name, fullScreen.component!!.className)
        assertEquals(7 * 60 + 5, fullScreen.getIntExtra(AlarmScheduler.EXTRA_MINUTE_OF_DAY, -1))
    }

    @Test
    fun stopEndsTheRingingAndTodayCountsTheAlarm() {
        val (service, screen) = ring(alarm(1, policy = "ring,push"))
        screen.findViewById<Button>(R.id.btnStopAlarm).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(AlarmRingingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Stopping only records a stop request, so the controller destroys the service by hand.
        // Only after that are the player ended and the notification removed.
        service.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertTrue(AppPrefs.dailyStats(app).single().alarmStarted)
    }

    @Test
    fun snoozeArmsTheAlarmTenMinutesAheadAndCountsIt() {
        val (_, screen) = ring(alarm(1))
        // Read just before the click. The 5 s tolerance covers the gap to the clock the snooze
        // uses, whose target is 600000 ms ahead.
        val clicked = System.currentTimeMillis()
        screen.findViewById<Button>(R.id.btnSnoozeAlarm).performClick()
        // fire cancelled the rung alarm, so the only entry left is the snooze.
        val snooze = alarms.scheduledAlarms.single()
        assertEquals((clicked + 10 * 60_000L).toDouble(), snooze.triggerAtTime.toDouble(), 5_000.0)
        assertEquals(1, idOf(snooze))
        assertEquals(1, AppPrefs.dailyStats(app).single().snoozeCount)
    }

    @Test
    fun onlyARepeatingAlarmIsArmedAgainAfterItFires() {
        // Alarm 1 repeats on all days and alarm 2 has none. Since fire cancels each alarm before
        // sending it, only the re-armed one remains.
        fire(alarm(1, repeat = AlarmItem.ALL_DAYS_MASK))
        fire(alarm(2))
        assertEquals(listOf(1), armedIds())
    }

    @Test
    fun bootArmsEveryEnabledStoredAlarm() {
        AppPrefs.saveAlarms(app, listOf(alarm(1), alarm(2, enabled = false), alarm(3, repeat = AlarmItem.ALL_DAYS_MASK)))
        // Idling lets the app's boot receiver run. The disabled alarm 2 is skipped, which leaves
        // [1, 3].
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 3), armedIds())
    }
}

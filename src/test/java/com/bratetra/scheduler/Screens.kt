package com.bratetra.scheduler

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Writes a PNG of the activity's screen under target/screens (for looking at what a user sees). */
fun screenshot(activity: Activity, name: String): File {
    val root = activity.window.decorView
    root.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(2200, android.view.View.MeasureSpec.EXACTLY),
    )
    root.layout(0, 0, 1080, 2200)
    val bitmap = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Clicks the screen's ringtone button, answers the picker it opens with a sound and returns that sound. */
fun pickRingtone(activity: Activity, button: Int): Uri {
    activity.findViewById<android.view.View>(button).performClick()
    val picker = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.action)
    val sound = Uri.parse("content://media/internal/audio/media/7")
    shadowOf(activity).receiveResult(
        picker, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound)
    )
    return sound
}

package com.bratetra.scheduler.ui

import android.app.Activity
import android.widget.Toast
import com.bratetra.scheduler.data.AppPrefs

/** Tutorial hints for key buttons, shown only while the tutorial is switched on in Settings. */
object TutorialCoach {
    fun bubble(activity: Activity, text: String) {
        if (AppPrefs.tutorialEnabled(activity)) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
        }
    }
}

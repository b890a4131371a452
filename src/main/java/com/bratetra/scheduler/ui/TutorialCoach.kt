package com.bratetra.scheduler.ui

import android.app.Activity

// SKELETON: replaced by the issue 3 work.
object TutorialCoach {
    fun bubble(activity: Activity, text: String) = Unit
}

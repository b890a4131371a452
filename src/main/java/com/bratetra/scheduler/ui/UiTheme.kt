package com.bratetra.scheduler.ui

import android.app.Activity

// SKELETON: replaced by the issue 3 work.
object UiTheme {
    fun apply(activity: Activity) = Unit
}

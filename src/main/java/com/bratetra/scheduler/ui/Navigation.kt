package com.bratetra.scheduler.ui

import android.app.Activity

// SKELETON: replaced by the issue 3 work.
object Navigation {
    fun wire(activity: Activity) = Unit
}

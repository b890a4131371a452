package com.bratetra.scheduler.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// SKELETON: replaced by the issue 4 work.
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = Unit
}

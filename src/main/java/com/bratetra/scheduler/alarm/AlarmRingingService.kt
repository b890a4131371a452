package com.bratetra.scheduler.alarm

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

// SKELETON: replaced by the issue 4 work.
class AlarmRingingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun stop(context: Context, alarmId: Int) = Unit
        fun snooze(context: Context, alarmId: Int) = Unit
    }
}

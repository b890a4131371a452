package com.bratetra.scheduler.ui

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.bratetra.scheduler.R

/** Wires the bottom bar (layout view_bottom_nav) of a screen. */
object Navigation {
    private val targets = listOf(
        R.id.navHome to HomeActivity::class.java,
        R.id.navModes to ModesActivity::class.java,
        R.id.navCalendar to CalendarActivity::class.java,
        R.id.navTodo to TodoActivity::class.java,
        R.id.navProgress to ProgressActivity::class.java,
        R.id.navAlarm to AlarmHubActivity::class.java,
    )

    fun wire(activity: Activity) {
        targets.forEach { (id, target) ->
            // Screens whose layout has no bottom bar are skipped without error.
            activity.findViewById<Button?>(id)?.setOnClickListener {
                // The current screen's item does nothing, so the same activity is not stacked
                // twice.
                if (activity.javaClass != target) {
                    activity.startActivity(Intent(activity, target))
                }
            }
        }
    }
}

/*
 * Attaches a popup menu to an activity's menu button. Each tap builds a new PopupMenu with About,
 * Permissions and Settings entries and dispatches the chosen item id to start the matching
 * activity.
 */
package com.bratetra.scheduler.ui

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.widget.ImageButton
import android.widget.PopupMenu
import com.bratetra.scheduler.R

object AppMenu {
    /**
     * These ids only need to be distinct within the popup, since the click listener matches on
     * them.
     */
    private const val MENU_ABOUT = 1
    private const val MENU_PERMISSIONS = 2
    private const val MENU_SETTINGS = 3

    fun wire(activity: Activity) {
        // The safe call means a layout without btnMenu simply gets no menu instead of crashing.
        activity.findViewById<ImageButton>(R.id.btnMenu)?.setOnClickListener { view ->
            PopupMenu(activity, view).apply {
                menu.add(Menu.NONE, MENU_ABOUT, 0, activity.getString(R.string.menu_about))
                menu.add(Menu.NONE, MENU_PERMISSIONS, 1, activity.getString(R.string.menu_permissions))
                menu.add(Menu.NONE, MENU_SETTINGS, 2, activity.getString(R.string.menu_settings))
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        MENU_ABOUT -> {
                            // Each branch skips the launch when the current screen is already the
                            // target, so repeated taps don't stack duplicate copies of it.
                            if (activity !is AboutActivity) {
                                activity.startActivity(Intent(activity, AboutActivity::class.java))
                            }
                        }
                        MENU_PERMISSIONS -> {
                            if (activity !is PermissionsActivity) {
                                activity.startActivity(Intent(activity, PermissionsActivity::class.java))
                            }
                        }
                        MENU_SETTINGS -> {
                            if (activity !is SettingsActivity) {
                                activity.startActivity(Intent(activity, SettingsActivity::class.java))
                            }
                        }
                    }
                    // True is returned for every item, including unmatched ids, marking the click
                    // as consumed.
                    true
                }
                show()
            }
        }
    }
}

package com.bratetra.scheduler.ui

import android.app.Activity
import android.view.ViewGroup

/**
 * Colours the shown screen from the current palette. The window gets the palette's background,
 * a NeuralBackgroundView goes behind the layout (once; later calls redraw it in the stored style),
 * and the layout's own background is cleared so the animated one shows through.
 */
object UiTheme {
    fun apply(activity: Activity) {
        val palette = ThemeManager.current(activity)
        activity.window.decorView.setBackgroundColor(palette.background)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val background = ThemeManager.dynamicBackground(activity)
        if (background == null) {
            content.addView(
                NeuralBackgroundView(activity),
                0,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        } else {
            background.refreshTheme()
        }
        for (i in 1 until content.childCount) {
            content.getChildAt(i).background = null
            ThemeManager.applyTo(activity, content.getChildAt(i))
        }
    }
}

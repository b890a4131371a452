package com.bratetra.scheduler.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.CalendarView
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs

// SKELETON: replaced by the issue 3 work.
object ThemeManager {
    val orderedKeys = listOf("svitanie")
    fun prepare(activity: Activity) = activity.setTheme(R.style.Theme_LifeScheduler)
    fun normalize(key: String): String = AppPrefs.normalizeThemeKey(key)
    fun palette(key: String): AppPalette = AppPalette(key, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, true)
    fun current(context: Context): AppPalette = palette(AppPrefs.appTheme(context))
    fun controlColors(palette: AppPalette): ColorStateList = ColorStateList.valueOf(palette.accent)
    fun styleCalendar(calendarView: CalendarView, palette: AppPalette) = Unit
    fun applyTo(context: Context, view: View) = Unit
    fun dynamicBackground(activity: Activity): NeuralBackgroundView? = null
}

package com.bratetra.scheduler.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CalendarView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.bratetra.scheduler.R
import com.bratetra.scheduler.data.AppPrefs

/**
 * The twelve themes: their palettes, their styles and the code that colours views from a palette.
 * The colours of each style in themes.xml match its palette here.
 */
object ThemeManager {
    // In the order of the array app_theme_entries, which SettingsActivity maps positions through.
    private val palettes = listOf(
        makePalette("svitanie", true, "#F7F1E8", "#FFFDF9", "#2B2118", "#6B5A4A", "#4E8B68", "#A85A1C"),
        makePalette("polnoc", false, "#0E1A16", "#16261F", "#E8F2EC", "#A8C2B4", "#5A9E78", "#3D7052"),
        makePalette("zem", true, "#F5EBDD", "#FFF8EF", "#3A2416", "#7A5A44", "#C45A28", "#A4481E"),
        makePalette("more", true, "#EAF3F8", "#FFFFFF", "#0D1E2E", "#3E5A70", "#2E7EA8", "#1F6A90"),
        makePalette("rose", false, "#1E0C14", "#2E1420", "#FCE8EF", "#D9A8BA", "#E33A73", "#A8124C"),
        makePalette("dusk_rose", false, "#1C1016", "#2A1A22", "#F8E8EE", "#D2AEBD", "#C85080", "#8D345B"),
        makePalette("emerald_dusk", false, "#06140F", "#0E241C", "#E6F5EF", "#A6CBBE", "#10A880", "#087359"),
        makePalette("amethyst_gold", false, "#140A1F", "#221334", "#F1E8FA", "#C2AEDA", "#A970E2", "#542087"),
        makePalette("velvet_wine", false, "#16060B", "#260C15", "#F8E6EA", "#D0A6B0", "#D64070", "#780029"),
        makePalette("obsidian", false, "#0B0B0D", "#17171B", "#F5F0E6", "#BDB4A2", "#FBBF24", "#92400E"),
        makePalette("liquid_gold", false, "#140E02", "#241A06", "#FFF6DE", "#D8C38E", "#F0B73E", "#7A4900"),
        makePalette("sapphire_platinum", false, "#0A1226", "#132040", "#EEF2FA", "#B8C4D8", "#7799E8", "#24469C"),
    ).associateBy { it.key }

    private val styles = mapOf(
        "svitanie" to R.style.Theme_LifeScheduler_Svitanie,
        "polnoc" to R.style.Theme_LifeScheduler_Polnoc,
        "zem" to R.style.Theme_LifeScheduler_Zem,
        "more" to R.style.Theme_LifeScheduler_More,
        "rose" to R.style.Theme_LifeScheduler_Rose,
        "dusk_rose" to R.style.Theme_LifeScheduler_DuskRose,
        "emerald_dusk" to R.style.Theme_LifeScheduler_EmeraldDusk,
        "amethyst_gold" to R.style.Theme_LifeScheduler_AmethystGold,
        "velvet_wine" to R.style.Theme_LifeScheduler_VelvetWine,
        "obsidian" to R.style.Theme_LifeScheduler_Obsidian,
        "liquid_gold" to R.style.Theme_LifeScheduler_LiquidGold,
        "sapphire_platinum" to R.style.Theme_LifeScheduler_SapphirePlatinum,
    )

    val orderedKeys = palettes.keys.toList()

    /** Must run before setContentView, so the inflated views take the theme's colours. */
    fun prepare(activity: Activity) = activity.setTheme(styles.getValue(AppPrefs.appTheme(activity)))

    fun normalize(key: String): String = AppPrefs.normalizeThemeKey(key)

    // normalize maps every name onto one of the twelve keys, so getValue always finds it.
    fun palette(key: String): AppPalette = palettes.getValue(normalize(key))

    fun current(context: Context): AppPalette = palette(AppPrefs.appTheme(context))

    /** Accent when checked, the secondary text colour otherwise, faded to 40 % when disabled. */
    fun controlColors(palette: AppPalette): ColorStateList = ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(ColorUtils.setAlphaComponent(palette.secondaryText, 0x66), palette.accent, palette.secondaryText),
    )

    // Light themes also get dark date text from CalendarActivity's text appearances.
    fun styleCalendar(calendarView: CalendarView, palette: AppPalette) {
        calendarView.setBackgroundColor(palette.card)
    }

    /**
     * Colours the view and all its children: text in the primary colour, hints in the secondary
     * one, buttons filled with the action colour, check boxes and switches in the control colours.
     * The bottom bar gets the card colour and keeps its buttons flat.
     */
    fun applyTo(context: Context, view: View) {
        val palette = current(context)
        when (view) {
            is NeuralBackgroundView -> Unit
            is EditText -> {
                view.setTextColor(palette.primaryText)
                view.setHintTextColor(palette.secondaryText)
                view.backgroundTintList = ColorStateList.valueOf(palette.accent)
            }
            is Switch -> {
                view.setTextColor(palette.primaryText)
                view.thumbTintList = controlColors(palette)
                view.trackTintList = controlColors(palette)
            }
            is CompoundButton -> {
                view.setTextColor(palette.primaryText)
                view.buttonTintList = controlColors(palette)
            }
            is Button -> if ((view.parent as? View)?.id == R.id.bottomNav) {
                view.setTextColor(palette.primaryText)
            } else {
                view.setTextColor(palette.ctaText)
                // Disabled, the fill dims to a colour the white text stays readable on.
                view.backgroundTintList = ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(if (palette.isLight) palette.secondaryText else palette.card, palette.action),
                )
            }
            is TextView -> view.setTextColor(palette.primaryText)
            is Spinner -> view.backgroundTintList = ColorStateList.valueOf(palette.primaryText)
            is ViewGroup -> {
                if (view.id == R.id.bottomNav) view.setBackgroundColor(palette.card)
                for (i in 0 until view.childCount) applyTo(context, view.getChildAt(i))
            }
        }
    }

    /** UiTheme puts the view first in android.R.id.content, behind the screen's layout. */
    fun dynamicBackground(activity: Activity): NeuralBackgroundView? =
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? NeuralBackgroundView

    // The remaining colours follow from these few: white text on the action colour, which is dark
    // enough on every theme.
    private fun makePalette(
        key: String,
        isLight: Boolean,
        background: String,
        card: String,
        primaryText: String,
        secondaryText: String,
        accent: String,
        action: String,
    ): AppPalette {
        val c = { hex: String -> Color.parseColor(hex) }
        return AppPalette(
            key = key,
            background = c(background),
            card = c(card),
            primaryText = c(primaryText),
            secondaryText = c(secondaryText),
            accent = c(accent),
            action = c(action),
            success = c(if (isLight) "#2E8B57" else "#4CC38A"),
            gold = c(if (isLight) "#B8860B" else "#E8C06A"),
            tertiary = c(secondaryText),
            border = c(accent),
            ctaStart = c(action),
            ctaEnd = c(accent),
            ctaStroke = c(accent),
            ctaText = Color.WHITE,
            cardStart = c(card),
            cardEnd = c(background),
            isLight = isLight,
        )
    }
}

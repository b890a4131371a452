/*
 * Carries one named color scheme as Int values for each UI role, plus a flag telling whether the
 * scheme is light.
 */
package com.bratetra.scheduler.ui

data class AppPalette(
    val key: String,
    val background: Int,
    val card: Int,
    val primaryText: Int,
    val secondaryText: Int,
    val accent: Int,
    val action: Int,
    val success: Int,
    val gold: Int,
    val tertiary: Int,
    val border: Int,
    val ctaStart: Int,
    val ctaEnd: Int,
    val ctaStroke: Int,
    val ctaText: Int,
    val cardStart: Int,
    val cardEnd: Int,
    val isLight: Boolean,
)

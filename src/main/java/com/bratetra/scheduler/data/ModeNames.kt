/*
 * Translates stored mode names into rhythm names for display. Any name that is not listed passes
 * through unchanged.
 */
package com.bratetra.scheduler.data

/** Mapuje uložené názvy režimov na zobrazované názvy rytmov. */
object ModeNames {
    /**
     * The match is exact and case-sensitive, so "Vyvážený život" becomes "Vyvážený rytmus", while
     * a differently cased or spaced string is returned as is.
     */
    fun display(raw: String): String = when (raw) {
        "Režim športovca" -> "Rytmus športovca"
        "Študentský režim" -> "Študentský rytmus"
        "Režim regenerácie" -> "Rytmus regenerácie"
        "No mode" -> "Bez rytmu"
        "Custom Mode" -> "Vlastný rytmus"
        "Mníšsky režim" -> "Mníšsky rytmus"
        "Rodičovský režim" -> "Rodičovský rytmus"
        "Režim produktivity" -> "Rytmus produktivity"
        "Režim tvorcu" -> "Rytmus tvorcu"
        "Vyvážený život" -> "Vyvážený rytmus"
        else -> raw
    }
}

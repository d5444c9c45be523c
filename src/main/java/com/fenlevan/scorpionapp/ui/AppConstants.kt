package com.fenlevan.scorpionapp.ui

/**
 * The brands whose users may reach this app by mistake: the name to show for each and the store
 * package of its own app.
 */
object AppConstants {
    private val names = mapOf(
        "fleet" to "Fleet",
        "driver" to "Fleet Driver",
        "adventure" to "Adventure",
        "triumph" to "Triumph",
        "stoptrack" to "StopTrack"
    )

    private const val basePackage = "com.fenlevan"

    fun nameFor(brand: String): String = names[brand] ?: brand.replaceFirstChar { it.uppercase() }

    fun packageFor(brand: String): String = "$basePackage.${brand.lowercase().filter { it.isLetterOrDigit() }}"
}

/*
 * Names the menu variants, each with a lowercase text key that fromString matches to pick one.
 */
package com.fenlevan.scorpionapp.ui

enum class MenuConfigType(val string: String) {
    fleet("fleet"),
    adventure("adventure"),
    triumph("triumph"),
    stoptrack("stoptrack");

    companion object {

        // Blank or unknown values fall back to fleet
        fun fromString(text: String?): MenuConfigType =
            when {
                text.isNullOrBlank() -> {
                    fleet
                }

                else -> {
                    // Matching ignores case, so "Triumph" and "TRIUMPH" both give triumph.
                    values().firstOrNull { it.string.equals(text, ignoreCase = true) }
                        ?: fleet
                }
            }
    }
}

/*
 * Exposes the regular and bold fonts, and each access loads the font file again through typeface.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.graphics.Typeface

class FleetTypeFace {
    companion object {
        val regular: Typeface get() = "fonts/SF-Pro-Text-Regular.otf".typeface
        val bold: Typeface get() = "fonts/SF-Pro-Text-Bold.otf".typeface
    }
}

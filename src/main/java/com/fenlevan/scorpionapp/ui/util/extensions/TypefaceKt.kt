/*
 * Loads the receiver as an asset path into a new Typeface on each access.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.graphics.Typeface
import com.fenlevan.scorpionapp.ui.Injector

val String.typeface: Typeface
    get() {
        return Typeface.createFromAsset(Injector.getInstance().context.assets, this)
    }

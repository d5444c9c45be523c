/*
 * Resolves the implementer to a View: itself if a View, otherwise a Fragment's root view.
 */
package com.melratec.utils

import android.view.View
import androidx.fragment.app.Fragment

interface ViewContainer {
    fun thisView(): View {
        return when (this) {
            is View -> this
            is Fragment -> this.view!!
            else -> this as View
        }
    }
}

/*
 * Registers a keyboard listener on the view at construction, stores the reported height minus 80
 * while the keyboard is open, and forwards the open state.
 */
package com.melratec.utils

import android.view.View

class KeyboardHandler(val view: View, val onOpenedListener: (Boolean) -> Unit) {

    var currentSize: Int = 0

    init {
        view.setOnKeyboardOpenedListener(fun (opened: Boolean, height: Int) {
            // Set before the callback runs, so the listener can read the new size.
            currentSize = if (opened) height - 80 else 0
            onOpenedListener(opened)
        })
    }
}

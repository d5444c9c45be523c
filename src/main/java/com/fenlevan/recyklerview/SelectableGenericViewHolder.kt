/*
 * A holder whose selected flag forwards every change to a subclass hook, letting subclasses redraw
 * their selection state.
 */
package com.fenlevan.recyklerview

import android.view.View

abstract class SelectableGenericViewHolder<T>(override val view: View): GenericViewHolder<T>(view) {

    var selected: Boolean = false
        set(value) {
            // The field is stored before the hook runs, and the hook fires on every assignment,
            // even when the value does not change.
            field = value
            selectionChanged(field)
        }

    abstract fun selectionChanged(option: Boolean)
}

/*
 * Holds a row's bound item. Each assignment stores it and then calls loadView, so item must only
 * be assigned non-null values.
 */
package com.fenlevan.recyklerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class GenericViewHolder<T>(open val view: View) : RecyclerView.ViewHolder(view) {

    var item: T? = null
        set(value) {
            field = value
            loadView(value!!)
        }

    abstract fun loadView(item: T)
}

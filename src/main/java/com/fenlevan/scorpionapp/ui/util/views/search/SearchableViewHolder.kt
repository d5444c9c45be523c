/*
 * Binds one Searchable row, showing its searchTitle in the title view and the selectedIcon view
 * only while the row is selected, and looks both views up by id on each call.
 */
package com.fenlevan.scorpionapp.ui.util.views.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenlevan.recyklerview.SelectableGenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.melratec.utils.setVisible

open class SearchableViewHolder(override val view: View): SelectableGenericViewHolder<Searchable>(view) {

    override fun loadView(item: Searchable) {
        view.findViewById<TextView>(R.id.title).text = item.searchTitle
    }

    override fun selectionChanged(option: Boolean) {
        view.findViewById<ImageView>(R.id.selectedIcon).setVisible(option)
    }

}

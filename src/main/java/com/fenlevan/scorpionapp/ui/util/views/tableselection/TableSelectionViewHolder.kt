/*
 * Binds one TableSelectionItem into a list row by writing its title into the itemTitle text view;
 * the item's id is not shown.
 */
package com.fenlevan.scorpionapp.ui.util.views.tableselection

import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R

class TableSelectionViewHolder(override val view: View) : GenericViewHolder<TableSelectionItem>(view) {

    override fun loadView(item: TableSelectionItem) {
        view.findViewById<TextView>(R.id.itemTitle).text = item.title
    }
}

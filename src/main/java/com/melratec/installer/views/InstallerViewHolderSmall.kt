/*
 * Binds a searchable item to a list row by showing its searchTitle in the row's title view.
 */
package com.melratec.installer.views

import android.view.View
import android.widget.TextView

import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.R

class InstallerViewHolderSmall(override val view: View) : GenericViewHolder<SearchableIdReferenceable>(view) {

    /**
     * The title view is looked up by id on each bind, and only its text is changed.
     */
    override fun loadView(item: SearchableIdReferenceable) {
        view.findViewById<TextView>(R.id.title).text = item.searchTitle
    }
}

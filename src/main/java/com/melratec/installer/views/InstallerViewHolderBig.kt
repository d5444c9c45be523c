/*
 * Binds a pair of strings to a list row, with the first string going to the title view and the
 * second to the subtitle view.
 */
package com.melratec.installer.views

import android.view.View
import android.widget.TextView

import com.fenlevan.recyklerview.GenericViewHolder
import com.melratec.installer.R

class InstallerViewHolderBig(override val view: View) : GenericViewHolder<Pair<String, String>>(view) {

    /**
     * Both views are looked up by id on every bind.
     */
    override fun loadView(item: Pair<String, String>) {
        view.findViewById<TextView>(R.id.title).text = item.first
        view.findViewById<TextView>(R.id.subtitle).text = item.second
    }
}

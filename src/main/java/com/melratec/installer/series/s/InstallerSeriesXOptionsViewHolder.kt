/*
 * Binds a string pair to a list row: the first value goes into the title view and the second into
 * the text view, both looked up on each load.
 */
package com.melratec.installer.series.s

import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.melratec.installer.R

class InstallerSeriesXOptionsViewHolder(override val view: View) :
    GenericViewHolder<Pair<String, String>>(view) {

    override fun loadView(item: Pair<String, String>) {
        view.findViewById<TextView>(R.id.title)
            .apply {
                text = item.first

            }

        view.findViewById<TextView>(R.id.text)
            .apply {
                text = item.second
            }

    }

}

/*
 * Binds a label/value pair to a list row, putting the first element into the title view and the
 * second into the text view.
 */
package com.melratec.installer.series.x

import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.melratec.installer.R
import org.jetbrains.anko.find

class InstallerSeriesXOptionsViewHolder(override val view: View): GenericViewHolder<Pair<String, String>>(view) {

    override fun loadView(item: Pair<String, String>) {
        view.find<TextView>(R.id.title).text=item.first
        view.find<TextView>(R.id.text).text=item.second
    }

}

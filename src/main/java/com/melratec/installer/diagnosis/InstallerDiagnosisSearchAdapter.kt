/*
 * Backs the diagnosis search list. It holds Trackers, binds each one to a row whose title shows
 * its id and install state, and reports row taps through onItemClickListener.
 */
package com.melratec.installer.diagnosis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.R
import com.melratec.installer.data.Tracker
import com.melratec.utils.getText

class InstallerDiagnosisSearchAdapter(
        var list: ArrayList<Tracker> = arrayListOf(),
        var onItemClickListener: (Tracker) -> Unit)
    : RecyclerView.Adapter<InstallerDiagnosisSearchAdapter.SearchViewHolder>()
{
    /**
     * Keeps the caller's list object rather than a copy, so a later addItem also changes that
     * caller's list.
     */
    fun updateList(list: ArrayList<Tracker>) {
        this.list = list
        this.notifyDataSetChanged()
    }

    /**
     * Replaces an entry with the same MAC address in place, keeping its row position, or appends
     * the item when none matches. For example, adding a newer reading of a unit already at index 2
     * updates row 2 instead of adding a second row.
     */
    fun addItem(item: Tracker) {
        val currentItem = list.find { it.macAddress == item.macAddress }
        if (currentItem != null) {
            list[list.indexOf(currentItem)] = item
        } else {
            list.add(item)
        }
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstallerDiagnosisSearchAdapter.SearchViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.search_view_holder, parent, false)
        return SearchViewHolder(v)
    }

    override fun onBindViewHolder(holder: InstallerDiagnosisSearchAdapter.SearchViewHolder, position: Int) {
        holder.tracker = list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class SearchViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * A null value, or a null installComplete, selects the not-installed title. A missing id
         * replaces the placeholder with an empty string.
         */
        var tracker: Tracker? = null
            set(value) {
                // The tracker id replaces the "_tracker" placeholder in the title text
                val title = if (value?.installComplete ?: false) {
                    getText(R.string.search_unit_title_installed).replace("_tracker", value?.id?.toString() ?: "")
                } else {
                    getText(R.string.install_unit_title).replace("_tracker", value?.id?.toString() ?: "")
                }
                itemView.findViewById<TextView>(R.id.title).text = title
                field = value
            }

        /**
         * The listener is set once per holder and reads tracker at tap time, so a recycled row
         * reports the tracker bound to it now.
         */
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    tracker?.let { onItemClickListener(it) }
                }
            })
        }

    }
}

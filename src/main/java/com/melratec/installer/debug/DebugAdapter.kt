/*
 * Backs a recycler view of trackers. addItem inserts at index 0 and updateList replaces the whole
 * list, and both then refresh every row. Each view holder fills its row when binding assigns it a
 * tracker.
 */
package com.melratec.installer.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.R
import com.melratec.installer.data.Tracker
import com.melratec.installer.extensions.timestampToFullDate
import com.melratec.installer.extensions.toHexString

class DebugAdapter(var list: ArrayList<Tracker> = ArrayList()) : RecyclerView.Adapter<DebugAdapter.DebugViewHolder>() {

    fun updateList(list: ArrayList<Tracker>) {
        this.list = list
        this.notifyDataSetChanged()
    }

    /**
     * Prepending keeps the newest tracker first, and every existing row is redrawn.
     */
    fun addItem(item: Tracker) {
        list.add(0, item)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.debug_view_holder, parent, false)
        return DebugViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DebugViewHolder, position: Int) {
        holder.tracker = list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class DebugViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tracker: Tracker? = null
            set(value) {
                // A null tracker is stored without touching the views, so they keep their previous
                // text.
                if (value == null) {
                    field = value
                    return
                }
                // discovered must be non-null here, or the !! throws. It is divided by 1000 before
                // formatting.
                itemView.findViewById<TextView>(R.id.received).text =
                        (value.discovered!! / 1000).timestampToFullDate()
                itemView.findViewById<TextView>(R.id.mac).text = value.macAddress
                // Only the first 7 raw bytes are shown in hex. If rawData is null, the row shows
                // the text null.
                itemView.findViewById<TextView>(R.id.data).text =
                        value.rawData?.take(7)?.toByteArray()?.toHexString().toString()

                field = value
            }
    }
}

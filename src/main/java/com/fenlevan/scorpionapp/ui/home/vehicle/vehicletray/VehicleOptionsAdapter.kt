/*
 * Shows a list of option labels in a RecyclerView, one button per row. A tap hands the tapped
 * label to onOptionSelected, and set swaps in a new list and redraws.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenlevan.scorpionapp.R
import kotlinx.android.synthetic.main.vehicle_tray_option_view_holder.view.*

class VehicleOptionsAdapter (
    var list: ArrayList<String> = arrayListOf(),
    val onOptionSelected: (String) -> Unit
) :
    RecyclerView.Adapter<VehicleOptionsAdapter.OptionViewHolder>() {

    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.vehicle_tray_option_view_holder, parent, false)

        return OptionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val item = list[position]

        holder.itemView.button.text = item
        // The listener captures the label itself, so the callback gets the text shown on the
        // button rather than a position.
        holder.itemView.button.setOnClickListener {
            onOptionSelected(item)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun set(items: List<String>) {
        // Copies items into a new list and redraws every row, so later changes to the caller's
        // list don't reach the adapter.
        list = ArrayList(items)
        notifyDataSetChanged()
    }
}

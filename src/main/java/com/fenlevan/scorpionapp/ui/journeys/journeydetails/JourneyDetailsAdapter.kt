/*
 * Shows journey detail rows in a RecyclerView, with each row binding an item's icon, title text
 * and value string. `set` swaps in a fresh copy of the items and redraws every row.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenlevan.scorpionapp.R
import com.melratec.utils.getDrawable
import com.melratec.utils.getText

import kotlinx.android.synthetic.main.journey_details_card_options_view_holder.view.*

class JourneyDetailsAdapter(
        var list: ArrayList<JourneyDetailsItem> = ArrayList()
): RecyclerView.Adapter<JourneyDetailsAdapter.DetailsViewHolder>() {
    inner class DetailsViewHolder(view: View): RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): DetailsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.journey_details_card_options_view_holder,
                parent,
                false)
        return DetailsViewHolder(view)
    }

    override fun onBindViewHolder(holder: DetailsViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.run {
            icon.setImageDrawable(item.iconId.getDrawable())
            title.text = item.titleId.getText()
            value.text = item.value
        }
    }

    override fun getItemCount(): Int = list.size

    fun set(items: List<JourneyDetailsItem>) {
        // Copying means later changes to the caller's list cannot reach the adapter without a
        // matching notify. Since no diff is computed, every visible row is rebound.
        list = ArrayList(items)
        notifyDataSetChanged()
    }
}

/*
 * Lists tags in a RecyclerView, one row per VTSTagItem, and passes a tapped row's item to the
 * constructor callback. updateList swaps in the whole list. Binding fills each title with the tag
 * id, and greys out rows whose tag was not found, hiding their found icon.
 */
package com.melratec.installer.diagnosis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melratec.installer.R
import com.melratec.utils.getText
import com.melratec.utils.setVisible

class VTSTagAdapter(
    var list: MutableList<VTSTagItem> = mutableListOf(),
    var onItemClickListener: (VTSTagItem) -> Unit
) : RecyclerView.Adapter<VTSTagAdapter.ViewHolder>() {

    /**
     * Stores the passed list itself rather than copying its items, then redraws every row, since
     * no per-item change is computed.
     */
    fun updateList(list: MutableList<VTSTagItem>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.diagnosis_fob_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.item = list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Registered once per holder, and item is read at tap time, so a recycled holder
            // reports whatever it is bound to now and an unbound holder ignores taps.
            itemView.setOnClickListener {  item?.let { onItemClickListener.invoke(it) } }
        }

        var item: VTSTagItem? = null
            set(value) {
                itemView.findViewById<TextView>(R.id.title).text = getText(R.string.fob_item_title).replace("_tracker", value?.id ?: "")
                field = value
                val gray = value != null && !value.found
                itemView.findViewById<ImageView>(R.id.foundIcon).setVisible(!gray)
                itemView.findViewById<TextView>(R.id.title).setTextColor(
                    ContextCompat.getColor(itemView.context, if (gray) R.color.text_gray_light else R.color.text_gray_dark)
                )
            }
    }
}

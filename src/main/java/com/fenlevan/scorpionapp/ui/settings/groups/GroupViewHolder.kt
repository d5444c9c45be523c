/*
 * Binds a VehicleGroup to a row of the searchable list, writing its name and vehicle count into
 * the row's title and count text views.
 */
package com.fenlevan.scorpionapp.ui.settings.groups

import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableViewHolder

class GroupViewHolder(override val view: View) : SearchableViewHolder(view) {

    override fun selectionChanged(option: Boolean) {
        TODO("not implemented")
    }

    override fun loadView(item: Searchable) {
        // Only VehicleGroup items may reach this holder; any other Searchable makes this cast
        // throw, and a null count is shown as 0.
        val group = item as VehicleGroup

        view.findViewById<TextView>(R.id.title).text = group.name
        view.findViewById<TextView>(R.id.count).text = (group.vehicleCount ?: 0).toString()
    }
}

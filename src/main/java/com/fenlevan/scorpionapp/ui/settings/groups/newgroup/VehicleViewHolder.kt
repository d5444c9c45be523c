/*
 * Binds a vehicle into a list row by writing its registration and alias into the row's text views.
 * When the alias is null or empty, a stock "alias not set" string is shown instead.
 */
package com.fenlevan.scorpionapp.ui.settings.groups.newgroup

import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableViewHolder
import com.melratec.utils.getText

open class VehicleViewHolder(override val view: View): SearchableViewHolder(view) {

    override fun loadView(item: Searchable) {
        // The cast throws ClassCastException for any Searchable that is not a Vehicle.
        item as Vehicle

        view.findViewById<TextView>(R.id.registration).text = item.registration
        view.findViewById<TextView>(R.id.alias).text = if (item.alias.isNullOrEmpty()) getText(R.string.vehicles_alias_not_set) else item.alias
    }

    override fun selectionChanged(option: Boolean) {
        TODO("not implemented")
    }
}

/*
 * Shows a vehicle as a selectable list row: the plain vehicle binding fills in the text, the arrow
 * is hidden, and a check mark image follows the selection state.
 */
package com.fenlevan.scorpionapp.ui.settings.groups.newgroup

import android.view.View
import android.widget.ImageView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.setVisible
import com.melratec.utils.tint

open class SelectableVehicleViewHolder(override val view: View): VehicleViewHolder(view) {

    /**
     * Both drawables are built once per holder, so rebinding or toggling selection only swaps
     * which one is shown.
     */
    val selectedDrawable = getDrawable(R.drawable.selected).tint(getColor(R.color.fleet_red))
    val deSelectedDrawable = getDrawable(R.drawable.install_missing)

    override fun selectionChanged(option: Boolean) {
        view.findViewById<ImageView>(R.id.checkMark).setImageDrawable(if (option) selectedDrawable else deSelectedDrawable)
    }

    override fun loadView(item: Searchable) {
        item as SelectableVehicle

        super.loadView(item.vehicle)

        view.findViewById<ImageView>(R.id.arrow).setVisible(false)
        view.findViewById<ImageView>(R.id.checkMark).setVisible(true)
        // Applying the current selection right after binding stops a recycled row from keeping the
        // previous item's check mark.
        selectionChanged(selected)
    }
}

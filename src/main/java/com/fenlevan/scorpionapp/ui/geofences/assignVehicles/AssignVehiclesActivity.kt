/*
 * Lets the user choose which vehicles an alert covers: all vehicles, one vehicle or a group,
 * picked with a segmented control, plus a dropdown for the last two. onCreate builds the presenter
 * and forwards segment, dropdown and save events to it, and the presenter answers through the show
 * methods. The segment indices used here must match the AlertAssignedVehiclesType ordinals,
 * because getOptionSelected maps an index back to the enum.
 */
package com.fenlevan.scorpionapp.ui.geofences.assignVehicles

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.modelextensions.AlertAssignedVehiclesType
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast
import kotlinx.android.synthetic.main.geofences_assign_vehicles.*

class AssignVehiclesActivity : BaseActivity(), AssignVehiclesContract.View {

    private lateinit var presenter: AssignVehiclesContract.Presenter
    // Toolbar title. It is empty until setAlert runs, and stays empty when the alert has no name.
    var name: String = ""

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.geofences_assign_vehicles)
        // The "alert" extra must exist or the !! throws. The presenter's constructor calls
        // setAlert at once, so the title is already set once this line finishes.
        presenter = AssignVehiclesPresenter(this, intent.extras!!.getString("alert")!!)
        dropdownButton.setOnItemSelectedListener {
            presenter.selectedDropDownItem(it)
        }
        // Segment index corresponds to the AlertAssignedVehiclesType ordinal
        checkbox.setOnValueChangedListener {
            presenter.selectedOption(AlertAssignedVehiclesType.values()[it])
        }
        save.setOnClickListener {
            presenter.save()
        }
    }

    override fun toolbar(): CustomToolbar {
        return CustomToolbar(this, name, BackToolbarButton(this))
    }

    override fun setAlert(alert: Alert) {
        name = alert.name ?: ""
        reloadToolbar()
    }

    override fun showSelectAllVehicles() {
        // Index 0 is ALL_VEHICLES, and the dropdown is hidden because no single pick applies.
        checkbox.setSelected(0)
        dropdownButton.setVisible(false)
    }

    override fun showSelectOneVehicle(dropDownData: List<Searchable>, selected: String?) {
        checkbox.setSelected(1)
        showDropdown(dropDownData, selected ?: getString(R.string.menu_geofences))
    }

    override fun showSelectGroup(dropDownData: List<Searchable>, selected: String?) {
        checkbox.setSelected(2)
        showDropdown(dropDownData, selected ?: getString(R.string.menu_geofences))
    }

    override fun getOptionSelected(): AlertAssignedVehiclesType {
        // Throws when no segment is selected. The presenter reads this on every dropdown pick and
        // on save.
        return AlertAssignedVehiclesType.values()[checkbox.getSelectedIndex()!!]
    }

    override fun showSelectVehicleError() {
        DropdownToast.show(2, getString(R.string.menu_geofences))
    }

    override fun showSelectGroupError() {
        DropdownToast.show(2, getString(R.string.menu_geofences))
    }

    override fun showUpdatingError() {
        DropdownToast.show(2, getString(R.string.menu_geofences))
    }

    override fun close() {
        finish()
    }

    // Shared by the vehicle and group options. It makes the dropdown visible again after
    // showSelectAllVehicles hid it, then swaps in the list and sets the shown title.
    private fun showDropdown(items: List<Searchable>, title: String) {
        dropdownButton.setVisible(true)
        dropdownButton.items = items
        dropdownButton.setValue(title)
    }

}

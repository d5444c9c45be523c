/*
 * Shows a screen with a vehicle chooser button and three on/off controls for privacy, garage and
 * transport mode. User input goes to a VehicleModesPresenter as booleans. The presenter calls back
 * through the View methods to set the controls, the label and the loading overlay. Results from
 * the two activities it starts come back through onActivityResult, routed by request code.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.vehicle.dialogs.PrivacyModeActivity
import com.melratec.utils.setVisible
import com.melratec.utils.views.LoadingView

import kotlinx.android.synthetic.main.vehicle_modes.*

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

class VehicleModesFragment : BaseDrawerFragment(),
    VehicleModesContract.View {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) :View = inflater.inflate(R.layout.vehicle_modes, container, false)

    /**
     * A control reports an integer index, and only index 1 counts as on; for example, a reported 0
     * becomes false for the presenter.
     */
    private val onIndex = 1

    private val offIndex = 0

    /**
     * Created in onViewCreated, so any presenter call made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: VehicleModesPresenter

    private lateinit var loading: LoadingView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loading = LoadingView(activity!!)
        // Building the presenter disables the three controls right away, so it must run after the
        // layout views exist, which onViewCreated guarantees.
        presenter = VehicleModesPresenter(this)

        chooseVehicle.setOnClickListener { presenter.chooseVehiclePressed() }

        privacyMode.setOnValueChangedListener { presenter.privacyValueChanged(it == onIndex) }
        garageMode.setOnValueChangedListener { presenter.garageModeValueChanged(it == onIndex) }
        transportMode.setOnValueChangedListener { presenter.transportModeValueChanged(it == onIndex) }
    }

    override fun toolbar(): CustomToolbar? {
        return CustomToolbar(
            activity as AppCompatActivity,
            getString(R.string.menu_modes)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_VEHICLE && data != null) {
            // The chooser returns the vehicle as a JSON string in its extras, and only its id is
            // passed on. A result with data but no such string throws at the !! operator.
            presenter.vehicleChosen(Vehicle(JSONObject(data.extras!!.getString(SelectVehicleActivity.SELECTED_VEHICLE_KEY)!!)).id)
        }
        if (requestCode == REQUEST_CODE_PRIVACY_MODE) {
            // Any result code other than RESULT_OK counts as declined, which switches privacy back
            // off.
            presenter.privacyModePopUpResult(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * The presenter keeps these disabled until a vehicle has loaded.
     */
    override fun enableCheckboxes(enable: Boolean) {
        privacyMode.isEnabled = enable
        transportMode.isEnabled = enable
        garageMode.isEnabled = enable
    }

    override fun setPrivacyChecked(checked: Boolean) {
        // Maps the presenter's boolean back to the same index pair that the listeners decode.
        privacyMode.setSelected(if(checked) onIndex else offIndex)
    }

    override fun setGarageModeChecked(checked: Boolean) {
        garageMode.setSelected(if(checked) onIndex else offIndex)
    }

    override fun setTransportModeChecked(checked: Boolean) {
        transportMode.setSelected(if(checked) onIndex else offIndex)
    }

    override fun setVehicleLabel(title: String) {
        chooseVehicle.text = title
    }

    /**
     * The request code tells onActivityResult which branch handles the popup's answer.
     */
    override fun openPrivacyModePopUp() {
        startActivityForResult(
            AnkoInternals.createIntent(activity!!, PrivacyModeActivity::class.java, arrayOf()),
            REQUEST_CODE_PRIVACY_MODE
        )
    }

    override fun openChooseVehicle() {
        startActivityForResult(
            AnkoInternals.createIntent(activity!!, SelectVehicleActivity::class.java, arrayOf()),
            REQUEST_CODE_SELECT_VEHICLE
        )
    }

    override fun showLoading() {
        loading.setVisible(true)
    }

    override fun hideLoading() {
        loading.setVisible(false)
    }

    /**
     * The two codes must stay distinct, because onActivityResult tells the two results apart only
     * by these values.
     */
    companion object {
        private const val REQUEST_CODE_SELECT_VEHICLE = 1
        private const val REQUEST_CODE_PRIVACY_MODE = 2
    }
}

/*
 * Screen that shows and edits a vehicle's modes. onCreate builds a ModesRepository from the
 * vehicle JSON in the intent. The repository refetches the vehicle and calls populateData after
 * each server reply, so the rows follow its current vehicle. Date rows and the zero-speed and
 * privacy switches forward changes to the repository. Immobilisation is handled here through
 * VehicleRepository and is shown only for STMPRO units.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import android.app.AlertDialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNoAlertsModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsDateSwitchRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSwitchRow
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getActivity
import com.melratec.utils.setVisible
import com.melratec.utils.text
import com.melratec.utils.views.DropdownToast
import org.json.JSONObject

class VehicleModesActivity : BaseActivity() {

    private lateinit var modesRepository: ModesRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vehicle_details_modes)

        // Expects the caller to put the vehicle's JSON string under the vehicle extra.
        val vehicle = Vehicle(JSONObject(intent.getStringExtra("vehicle")))
        // This must be assigned before the vehicle property is read below, because that getter
        // goes through this lateinit field.
        modesRepository = ModesRepository(vehicle, findViewById<ProgressBar>(R.id.loading)) {
            populateData()
        }

        // The repository's current vehicle is read each time, as it is replaced after server responses
        when (this.vehicle.vehicleUnit?.type) {
            "STMPRO" -> {
                findViewById<SettingsSwitchRow>(R.id.immobilisationMode).setVisible(true)
                VehicleRepository.getImmobiliserState(this.vehicle,
                        {
                            // A null state leaves the switch off and the pending notice hidden.
                            val value = it?.state == true
                            findViewById<SettingsSwitchRow>(R.id.immobilisationMode).value = value
                            findViewById<LinearLayout>(R.id.immobilisationPending).setVisible(it != null && it.pendingCommand)
                        },
                        { })
            }
            else -> findViewById<SettingsSwitchRow>(R.id.immobilisationMode).setVisible(false)
        }

        findViewById<SettingsSwitchRow>(R.id.immobilisationMode).setOnCheckedChangeListener { value ->
            VehicleRepository.setImmobiliserState(this.vehicle, value, {
                VehicleRepository.getImmobiliserState(this.vehicle,
                        { findViewById<LinearLayout>(R.id.immobilisationPending).setVisible(it != null && it.pendingCommand) },
                        { })
            }, {
                // On failure the switch goes back to its prior position and a generic error is
                // shown.
                findViewById<SettingsSwitchRow>(R.id.immobilisationMode).value = !value
                DropdownToast.show(2, R.string.login_error_generic)
            })

            // The dialog appears as soon as the switch changes, without waiting for the server
            // reply.
            AlertDialog.Builder(this)
                    .setMessage(R.string.modes_immobilisation_subtitle)
                    .setPositiveButton(R.string.common_ok) { _, _ -> }
                    .create()
                    .show()
        }

        // Each date row hands its switch value and optional range straight to the repository.
        findViewById<SettingsDateSwitchRow>(R.id.noAlerts).setOnValueChangeListener { value, from, to -> modesRepository.setNoAlerts(value, from, to) }

        findViewById<SettingsDateSwitchRow>(R.id.garageMode).setOnValueChangeListener { value, from, to -> modesRepository.setGarage(value, from, to) }

        findViewById<SettingsDateSwitchRow>(R.id.transportMode).setOnValueChangeListener { value, from, to -> modesRepository.setTransport(value, from, to) }

        findViewById<SettingsSwitchRow>(R.id.speedLogging).setOnCheckedChangeListener { value -> modesRepository.setZeroSpeed(value) }

        findViewById<SettingsSwitchRow>(R.id.privacy).setOnCheckedChangeListener { value -> modesRepository.setPrivacy(value) }

        // RESULT_OK is set at creation, before any change is made.
        setResult(RESULT_OK)
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(getActivity() as AppCompatActivity, R.string.menu_modes.text, BackToolbarButton(this))

    /**
     * Copies the repository's current vehicle into every row; each date row gets its range before
     * its switch value.
     */
    private fun populateData() {
        findViewById<SettingsDateSwitchRow>(R.id.noAlerts).startDate = vehicle.noAlertsModeBegin
        findViewById<SettingsDateSwitchRow>(R.id.noAlerts).endDate = vehicle.noAlertsModeEnd
        findViewById<SettingsDateSwitchRow>(R.id.noAlerts).value = vehicle.isNoAlertsModeActive()

        findViewById<SettingsDateSwitchRow>(R.id.garageMode).startDate = vehicle.garageModeBegin
        findViewById<SettingsDateSwitchRow>(R.id.garageMode).endDate = vehicle.garageModeEnd
        findViewById<SettingsDateSwitchRow>(R.id.garageMode).value = vehicle.isGarageModeActive()

        findViewById<SettingsDateSwitchRow>(R.id.transportMode).startDate = vehicle.transportModeBegin
        findViewById<SettingsDateSwitchRow>(R.id.transportMode).endDate = vehicle.transportModeEnd
        findViewById<SettingsDateSwitchRow>(R.id.transportMode).value = vehicle.isTransportModeActive()

        // Comparing with true turns a null flag into off.
        findViewById<SettingsSwitchRow>(R.id.speedLogging).value = vehicle.zeroSpeedMode == true
        findViewById<SettingsSwitchRow>(R.id.privacy).value = vehicle.privacyMode == true
        // Immobilisation counts as on only when the stored state is exactly Set.
        findViewById<SettingsSwitchRow>(R.id.immobilisationMode).value = vehicle.immobiliserState == "Set"
    }

    /**
     * Reads through to the repository, so it returns the latest vehicle from the server.
     */
    val vehicle: Vehicle
        get() = modesRepository.vehicle
}

/*
 * Shows one vehicle's details as a column of label rows and lets the user edit its battery type
 * and odometer. onCreate builds the vehicle from the JSON string extra "vehicle", logs a view
 * event and calls populateData, which fills every row and attaches the click listeners. The same
 * method runs again whenever a launched screen returns RESULT_OK and the vehicle has been fetched
 * again through VehicleRepository. Edits change the held vehicle and the row first, then send the
 * update, and restore the previous value if the repository reports failure.
 */
package com.fenlevan.scorpionapp.ui.vehicle.details

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Size
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isLastServiceSet
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isNoAlertsModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isSubscriptionValid
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsCheckMarkRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.ToolbarButton
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesActivity
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.melratec.utils.tint
import com.melratec.utils.activity
import com.melratec.utils.timestampToFullDate
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.splitBuildConfigArray
import com.melratec.utils.views.DropdownToast

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

class VehicleDetailsActivity : BaseActivity() {
    /**
     * Set in onCreate before any other use and replaced by the fetched copy in onActivityResult;
     * the dialog callbacks change it in place, so later clicks and the modes screen see the edited
     * values.
     */
    lateinit var vehicle: Vehicle

    /**
     * Types the user may choose from; mapNotNull drops every entry that BatteryType.fromString
     * turns into null. This list decides whether the battery row is visible, whether it reacts to
     * clicks and whether the stored type is shown.
     */
    private val batteryTypes = splitBuildConfigArray("[]").mapNotNull {
        Vehicle.BatteryType.fromString(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vehicle_details)

        // The launching screen must supply the vehicle as a JSON string under the "vehicle" extra;
        // there is no fallback here.
        vehicle = Vehicle(JSONObject(intent.getStringExtra("vehicle")))

        Analytics.getInstance().log("vehicle_view", mapOf(
                "type" to vehicle.type.string
        ))

        populateData()

        // Set once and never changed afterwards in this class, so the caller receives RESULT_OK
        // whenever this screen finishes.
        setResult(Activity.RESULT_OK)
    }

    /**
     * Only resultCode is checked, not requestCode. On OK the vehicle is fetched again by id and
     * every row is redrawn; the failure callback is empty, so a failed fetch leaves the old data
     * on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK) {
            VehicleRepository.getVehicle(vehicle.id, false, {
                vehicle = it
                populateData()
            }, {})
        }
    }

    /**
     * Can run more than once, because each setOnClickListener call replaces the listener set by
     * the previous run.
     */
    private fun populateData() {

        findViewById<SettingsLabelRow>(R.id.batteryType).setVisible(batteryTypes.isNotEmpty())

        findViewById<SettingsLabelRow>(R.id.lastUpdated).label.text = vehicle.position?.timestamp?.timestampToFullDate() ?: "--"
        // A missing odometer is shown as the converted value of 0.0 rather than "--".
        findViewById<SettingsLabelRow>(R.id.odometer).label.text = SpannableStringBuilder(UnitsUtils.convert(vehicle.odometer ?: 0.0).toString())
        findViewById<SettingsLabelRow>(R.id.type).label.text = vehicle.type.string
        findViewById<SettingsLabelRow>(R.id.model).label.text = vehicle.model
        findViewById<SettingsLabelRow>(R.id.colour).label.text = vehicle.colour
        findViewById<SettingsLabelRow>(R.id.vin).label.text = vehicle.vin
        findViewById<SettingsLabelRow>(R.id.description).label.text = vehicle.description ?: "--"
        findViewById<SettingsLabelRow>(R.id.averageMPG).label.text = R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.averageCO2).label.text = R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.fuelType).label.text = vehicle.fuelType
        findViewById<SettingsLabelRow>(R.id.serviceDate).label.text = R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.unitId).label.text = vehicle.unitId.toString()
        // The check mark is set only when installComplete equals exactly 1; every other value
        // shows it unchecked.
        findViewById<SettingsCheckMarkRow>(R.id.install).setValue(vehicle.installComplete == 1)

        findViewById<SettingsLabelRow>(R.id.averageMPG).label.text = "${vehicle.avgMPG} mpg"
        findViewById<SettingsLabelRow>(R.id.averageCO2).label.text = "${vehicle.co2} g/km"

        if(vehicle.isLastServiceSet()){
            findViewById<SettingsLabelRow>(R.id.serviceDate).label.text = vehicle.lastService.toString()
        } else {
            findViewById<SettingsLabelRow>(R.id.serviceDate).label.text = "Not set"
        }

        val batteryType = vehicle.batteryType
        // A stored type that is not in the allowed list shows "N/A" instead of its name; with an
        // empty list every vehicle shows "N/A".
        if(batteryType !in batteryTypes) {
            findViewById<SettingsLabelRow>(R.id.batteryType).label.text = "N/A"
        } else {
            findViewById<SettingsLabelRow>(R.id.batteryType).label.text = vehicle.batteryType.toString()
        }

        // Comparing with true makes a null flag read the same as false, so an unknown setting
        // shows as off.
        findViewById<SettingsLabelRow>(R.id.zeroSpeed).label.text = if(vehicle.zeroSpeedMode == true) R.string.common_on.getText() else R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.privacyMode).label.text = if(vehicle.privacyMode == true) R.string.common_on.getText() else R.string.common_off.getText()
        // The end timestamp is dereferenced with !! only after the active check, so each active
        // check must pass only when its matching end time is non-null.
        findViewById<SettingsLabelRow>(R.id.noAlerts).label.text = if(vehicle.isNoAlertsModeActive()) vehicle.noAlertsModeEnd!!.timestampToFullDate() else R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.garageMode).label.text = if(vehicle.isGarageModeActive()) vehicle.garageModeEnd!!.timestampToFullDate() else R.string.common_off.getText()
        findViewById<SettingsLabelRow>(R.id.transportMode).label.text = if(vehicle.isTransportModeActive()) vehicle.transportModeEnd!!.timestampToFullDate() else R.string.common_off.getText()

        // Only units whose type is "STMPRO" show the immobilisation row. Its label is filled later
        // by the getImmobiliserState callback, where a null result or any state other than true
        // shows off. On failure, the row keeps whatever text it already had.
        if(vehicle.vehicleUnit?.type == "STMPRO") {
            findViewById<SettingsLabelRow>(R.id.immobilisationMode).setVisible(true)
            VehicleRepository.getImmobiliserState(vehicle, {
                findViewById<SettingsLabelRow>(R.id.immobilisationMode).label.text = (if (it?.state == true) R.string.common_on else R.string.common_off).getText()
            }, {

            })
        } else {
            findViewById<SettingsLabelRow>(R.id.immobilisationMode).setVisible(false)
        }

        findViewById<SettingsLabelRow>(R.id.batteryType).setOnClickListener {
            // With nothing to choose from the click does nothing; the row is also hidden in that
            // case.
            if(batteryTypes.isEmpty()) return@setOnClickListener

            BatteryTypeDialog(batteryTypes, vehicle.batteryType) { newBatteryType ->
                val oldBatteryType = vehicle.batteryType
                // The label and the held vehicle change before the server call, and oldBatteryType
                // is captured before either so the failure callback can roll both back.
                findViewById<SettingsLabelRow>(R.id.batteryType).label.text = newBatteryType.toString()
                vehicle.batteryType = newBatteryType

                VehicleRepository.updateBattery(vehicle, {

                }, {
                    // Restore the previous battery type when the update fails
                    vehicle.batteryType = oldBatteryType
                    findViewById<SettingsLabelRow>(R.id.batteryType).label.text = oldBatteryType.toString()
                    DropdownToast.show(2, R.string.login_error_generic)
                })
            }

        }

        findViewById<RelativeLayout>(R.id.modes).setOnClickListener {
            if(vehicle.isSubscriptionValid()) {
                // The vehicle is passed as a JSON string. When the modes screen returns RESULT_OK,
                // onActivityResult fetches the vehicle again.
                startActivityForResult<VehicleModesActivity>(0, "vehicle" to vehicle.toJSON().toString())
            } else {
                Toast.makeText(this, R.string.error_subscription_expired, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<SettingsLabelRow>(R.id.odometer).setOnClickListener {
            // The distance entered is converted to km before it is stored. If the update fails,
            // the previous value is restored and an error is shown.
            OdometerDialog(vehicle.odometer?.let { UnitsUtils.convert(it) }) { distance ->
                val oldOdometer = vehicle.odometer
                // The entered distance is in the display unit and toKm turns it into the stored
                // value. The label below converts that value back for display, so it shows the
                // result of that round trip.
                vehicle.odometer = UnitsUtils.toKm(distance)
                findViewById<SettingsLabelRow>(R.id.odometer).label.text = SpannableStringBuilder(UnitsUtils.convert(vehicle.odometer ?: 0.0).toString())
                // No success callback is passed because the row already shows the new value; only
                // the failure path acts.
                VehicleRepository.updateOdometer(vehicle, null, {
                    vehicle.odometer = oldOdometer
                    findViewById<SettingsLabelRow>(R.id.odometer).label.text = SpannableStringBuilder(UnitsUtils.convert(vehicle.odometer ?: 0.0).toString())
                    DropdownToast.show(2, R.string.login_error_generic)
                })
            }
        }
    }

    override fun toolbar(): CustomToolbar {
        // The extra toolbar button opens VehicleActivity and passes only vehicle.id under
        // "vehicleId", taken from the current vehicle when the button is clicked.
        return CustomToolbar(activity as AppCompatActivity, R.string.vehicle_details_title.getText(), BackToolbarButton(this),
                object : ToolbarButton {
                    override fun getSize(toolbarHeight: Int): Size = Size(0, 0)
                    override fun onDestroy() { }
                    override val tag: String = "location"
                    override fun getDrawable(): Drawable = R.drawable.vehicle_location_icon.getDrawable().tint(R.color.theme_topbar_icon.getColor())
                    override fun onToolBarButtonClicked() {
                        startActivity<VehicleActivity>("vehicleId" to vehicle.id)
                    }
                })
    }

}

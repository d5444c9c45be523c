/*
 * Collects a new vehicle's details from a form into a create-vehicle request and lets the
 * installer add unit details on a separate screen. It then submits the request through the
 * repository. The `request` field is the shared state. `updateRequest` copies the form into it
 * before it is sent to the unit screen or validated. `onActivityResult` replaces it with the JSON
 * that screen returns. On success a dialog leads to the landing screen with the task cleared; on
 * failure only the loading view is hidden.
 */
package com.melratec.installer.newVehicle

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import androidx.core.app.ActivityCompat
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateVehicleRequest
import com.melratec.installer.BaseActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.extensions.isUnitValid
import com.melratec.installer.extensions.isValid
import com.melratec.installer.extensions.setVisible
import com.melratec.installer.extensions.showGoBackConfirmAlert
import com.melratec.installer.landing.InstallerLandingActivity
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.installer_new_vehicle.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

class InstallerNewVehicleActivity : BaseActivity() {

    /**
     * Starts empty and is rebuilt from JSON when the unit screen returns, so it is reassigned
     * rather than only mutated.
     */
    var request = InstallerCreateVehicleRequest(JSONObject())
    /**
     * Read from the launch extras; stays null when the intent has no extras, and `Bundle.getInt`
     * gives 0 when only the key is absent.
     */
    var customerId: Int? = null

    companion object {
        const val CUSTOMER_ID_KEY = "customerId"

        fun start(activity: Activity, customerId: Int) {
            activity.startActivity<InstallerNewVehicleActivity>(
                    CUSTOMER_ID_KEY to customerId
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_new_vehicle)
        title = R.string.installer_new_vehicle_title.getText()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        customerId = this.intent?.extras?.getInt(CUSTOMER_ID_KEY)
        // The unit id comes from app-wide state, not from the intent.
        request.unitId = InstallerApp.selectedUnitId
        type.setOptions(listOf("Car", "Bike", "Van", "HGV", "Motorhome", "Other"))
        type.text = "Car"

        fuelType.setOptions(listOf("Petrol", "Diesel"))
        fuelType.text = "Petrol"

        avgCO2.setInputType(InputType.TYPE_CLASS_NUMBER)
        avgMPG.setInputType(InputType.TYPE_CLASS_NUMBER)


        unit.setOnClickListener {
            // The form is flushed into `request` first so the unit screen receives what is
            // currently typed; request code 0 is not checked in `onActivityResult`.
            updateRequest()
            this.startActivityForResult<InstallerNewUnitActivity>(0,
                    "vehicleRequest" to request.toJSON()!!.toString())
        }

        done.setOnClickListener {
            this.updateRequest()
            // Validity is checked only after `updateRequest`, so it reflects the latest field
            // values.
            if (request.isValid) {
                this.createVehicle()
            }
            else {
                DropdownToast.showError(R.string.common_fill_all_error.getText())
            }
        }

        // Hidden at start because the default type is "Car"; its value is still copied into the
        // request whatever the type.
        electricBike.setVisible(false)
                type.setOnOptionSelected { i ->
            electricBike.setVisible(type.options[i] == "Bike")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
       showGoBackConfirmAlert(R.string.installer_new_vehicle_warning.getText())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without a "vehicleRequest" string leaves `request` untouched; the result code
        // is not consulted.
        val vehicleRequest = data?.extras?.getString("vehicleRequest") ?: return
        // The form views are not refilled from this JSON, so the next `updateRequest` overwrites
        // the form-backed fields and keeps the rest.
        request = InstallerCreateVehicleRequest(JSONObject(vehicleRequest))
        unit.setChecked(request.isUnitValid)
    }

    /**
     * The trailing `()` invokes the lambda at once, so each call runs the assignments a single
     * time.
     */
    fun updateRequest() = {
        request.alias = alias.text
        request.avgCO2 = avgCO2.text
        request.avgMpg = avgMPG.text
        request.color = colour.text
        request.customerId = customerId
        request.description = description.text
        request.fuelType = fuelType.text
        request.electricBike = electricBike.value
        request.make = make.text
        request.model = model.text
        request.type = type.text
        request.vin = vin.text
        request.registration = registration.text
    }()

    fun createVehicle() {
        LoadingView.show()
        // The first lambda handles success and the second failure; the failure path shows no
        // message here.
        InstallerRepository.createVehicle(request, {

            LoadingView.hide()
            AlertDialog.Builder(this).setTitle(R.string.common_success).setMessage(R.string.installer_new_vehicle_success)
                    .setPositiveButton(R.string.common_ok, { _, _ ->
                        InstallerApp.fireEvent("installer_create_vehicle_success")
                        // Finishing the affinity removes this form and the screens below it in the
                        // task, so Back cannot return to a submitted form.
                        ActivityCompat.finishAffinity(this)
                        this.startActivity<InstallerLandingActivity>()
                    }).create().show()

        }, {
            LoadingView.hide()
        })
    }
}

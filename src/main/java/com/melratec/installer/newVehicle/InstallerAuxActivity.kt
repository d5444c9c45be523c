/*
 * Lets the installer edit the settings of one aux port in a vehicle request and hands the edited
 * request back to the caller. The caller passes the aux number, the option lists and the request,
 * the last two as JSON strings. onCreate parses these, loads the choices into the selectors and
 * fills the form from the matching aux fields. onBackPressed copies the form back into those
 * fields and returns the whole request as JSON in the result intent.
 */
package com.melratec.installer.newVehicle

import android.app.Activity
import android.os.Bundle

import com.fenlevan.scorpionapp.data.models.installer.InstallerAuxOptions
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateVehicleRequest
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.views.InstallerFormEditText
import com.melratec.installer.views.InstallerFormSelector
import com.melratec.utils.createIntent

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

class InstallerAuxActivity : BaseActivity() {

    companion object {

        const val KEY_AUX_TYPE = "aux_type"

        const val KEY_AUX_OPTIONS = "aux_options"

        fun start(activity: Activity, aux: Int, auxOptions: InstallerAuxOptions, request: InstallerCreateVehicleRequest) {
            // The aux number doubles as the request code, so the caller's result handler can tell
            // which port was edited; both models travel as JSON strings and are rebuilt through
            // their JSONObject constructors in onCreate.
            activity.startActivityForResult<InstallerAuxActivity>(aux, KEY_AUX_TYPE to aux, KEY_AUX_OPTIONS to auxOptions.toJSON()!!.toString(), "vehicleRequest" to request.toJSON()!!.toString())
        }

    }

    /**
     * Set in onCreate from the vehicleRequest extra and returned as the result; this screen writes
     * only its aux0 or aux1 fields.
     */
    lateinit var request: InstallerCreateVehicleRequest

    lateinit var config: InstallerAuxOptions

    /**
     * Chooses which set of request fields the form reads and writes; only 0 and 1 are handled, so
     * any other value leaves the form at its layout defaults and writes nothing into the request.
     */
    var aux = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_aux_view_controller)

        // A launch without extras fails here, and a launch without the two JSON strings fails at
        // the reads below; start always supplies all three keys.
        val extras = intent.extras !!

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        request = InstallerCreateVehicleRequest(JSONObject(extras.getString("vehicleRequest") !!))
        config = InstallerAuxOptions(JSONObject(extras.getString(KEY_AUX_OPTIONS) !!))
        aux = extras.getInt(KEY_AUX_TYPE)

        setTitle("Aux $aux")

        // The choices are loaded before the stored values are assigned below, so each selector
        // already has its option list when its text is set.
        findViewById<InstallerFormSelector>(R.id.typeSelector).setOptions(config.type)
        findViewById<InstallerFormSelector>(R.id.config1).setOptions(config.config1)
        findViewById<InstallerFormSelector>(R.id.config2).setOptions(config.config2)
        findViewById<InstallerFormSelector>(R.id.portData).setOptions(config.portData)

        when (aux) {
            0 -> {
                findViewById<InstallerFormSelector>(R.id.typeSelector).text = request.aux0Type
                findViewById<InstallerFormEditText>(R.id.name).text = request.aux0Name
                findViewById<InstallerFormEditText>(R.id.statusTextH).text = request.aux0TextHigh
                findViewById<InstallerFormEditText>(R.id.statusTextL).text = request.aux0TextLow
                findViewById<InstallerFormSelector>(R.id.config1).text = request.aux0Config1
                findViewById<InstallerFormSelector>(R.id.config2).text = request.aux0Config2
                findViewById<InstallerFormSelector>(R.id.portData).text = request.aux0PortData
            }

            1 -> {
                findViewById<InstallerFormSelector>(R.id.typeSelector).text = request.aux1Type
                findViewById<InstallerFormEditText>(R.id.name).text = request.aux1Name
                findViewById<InstallerFormEditText>(R.id.statusTextH).text = request.aux1TextHigh
                findViewById<InstallerFormEditText>(R.id.statusTextL).text = request.aux1TextLow
                findViewById<InstallerFormSelector>(R.id.config1).text = request.aux1Config1
                findViewById<InstallerFormSelector>(R.id.config2).text = request.aux1Config2
                findViewById<InstallerFormSelector>(R.id.portData).text = request.aux1PortData
            }

        }


    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar up arrow through onBackPressed, so the result is set the same way as
        // with the back key.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // "N/A" selections are stored as each field's default value
        val type = if (findViewById<InstallerFormSelector>(R.id.typeSelector).text == "N/A") "Disabled" else findViewById<InstallerFormSelector>(R.id.typeSelector).text
        val config1 = if (findViewById<InstallerFormSelector>(R.id.config1).text == "N/A") "No Trigger" else findViewById<InstallerFormSelector>(R.id.config1).text
        val config2 = if (findViewById<InstallerFormSelector>(R.id.config2).text == "N/A") "None" else findViewById<InstallerFormSelector>(R.id.config2).text
        val portData = if (findViewById<InstallerFormSelector>(R.id.portData).text == "N/A") "Off" else findViewById<InstallerFormSelector>(R.id.portData).text

        // The text fields are copied as typed; only the four selectors go through the N/A mapping
        // above.
        when (aux) {
            0 -> {
                request.aux0Type = type
                request.aux0Name = findViewById<InstallerFormEditText>(R.id.name).text
                request.aux0TextHigh = findViewById<InstallerFormEditText>(R.id.statusTextH).text
                request.aux0TextLow = findViewById<InstallerFormEditText>(R.id.statusTextL).text
                request.aux0Config1 = config1
                request.aux0Config2 = config2
                request.aux0PortData = portData
            }

            1 -> {
                request.aux1Type = type
                request.aux1Name = findViewById<InstallerFormEditText>(R.id.name).text
                request.aux1TextHigh = findViewById<InstallerFormEditText>(R.id.statusTextH).text
                request.aux1TextLow = findViewById<InstallerFormEditText>(R.id.statusTextL).text
                request.aux1Config1 = config1
                request.aux1Config2 = config2
                request.aux1PortData = portData
            }
        }

        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it; it carries the full request, not only the edited aux fields.
        setResult(Activity.RESULT_OK, createIntent(null, "vehicleRequest" to request.toJSON().toString()))
        super.onBackPressed()
    }

}

/*
 * Edits a vehicle-creation request that arrives as JSON under VEHICLE_REQUEST_KEY and returns it
 * as JSON when the user goes back. onCreate rebuilds the request, fills the fitter, module and
 * driver-option selectors, and shows the request's current values in them. updateRequest copies
 * the selectors back into the request before the screen is left and before an aux screen is
 * opened. Each aux screen sends back a whole request JSON, and onActivityResult swaps it in for
 * the one held here.
 */
package com.melratec.installer.newVehicle

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView

import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateVehicleRequest
import com.fenlevan.scorpionapp.data.models.installer.InstallerFitter
import com.fenlevan.scorpionapp.data.models.installer.InstallerVehicleModuleConfig
import com.melratec.installer.BaseActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.extensions.configForAux
import com.melratec.installer.extensions.item
import com.melratec.installer.extensions.setDefaultAux
import com.melratec.installer.views.InstallerFormEditText
import com.melratec.installer.views.InstallerFormOpenButton
import com.melratec.installer.views.InstallerFormSelector
import com.melratec.utils.createIntent
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

class InstallerNewUnitActivity : BaseActivity() {

    /**
     * Stays null until onCreate reads the extra, and later code dereferences it with !!, so the
     * starting intent has to carry the request JSON.
     */
    var request: InstallerCreateVehicleRequest? = null
    /**
     * Read once, when the activity object is built, from InstallerApp; both values must already be
     * loaded or the !! throws at construction.
     */
    var fitters: List<InstallerFitter> = InstallerApp.fitters!!
    var modules: List<InstallerVehicleModuleConfig> = InstallerApp.configOptions!!.modules

    /**
     * Worked out on every read from request.driverModule, so it follows any change made by
     * updateRequest or by a returned request.
     */
    val selectedModule: InstallerVehicleModuleConfig? get() = modules.item(request?.driverModule)

    companion object {
        const val VEHICLE_REQUEST_KEY = "vehicleRequest"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_new_unit)
        title = R.string.installer_new_unit_title.getText()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Without this extra, request stays null and the !! uses further down in onCreate throw.
        intent?.extras?.getString(VEHICLE_REQUEST_KEY)?.let {
            request = InstallerCreateVehicleRequest(JSONObject(it))
        }

        findViewById<InstallerFormSelector>(R.id.fitter).setOptions(fitters.mapNotNull { it.fullName })
        findViewById<InstallerFormSelector>(R.id.driverModule).setOptions(modules.mapNotNull { it.title })
        // Picking a module rebuilds the driver options and resets the aux defaults; the scroll is
        // posted so it runs after the options selector has been shown or hidden.
        findViewById<InstallerFormSelector>(R.id.driverModule).setOnOptionSelected { index ->
            selectOption(index)
            findViewById<ScrollView>(R.id.scrollView).post {
                findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
            }
        }
        findViewById<InstallerFormSelector>(R.id.driverOptions).setOnOptionSelected {
            findViewById<ScrollView>(R.id.scrollView).post {
                findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
            }
        }
        findViewById<InstallerFormOpenButton>(R.id.aux0).setOnClickListener { openAuxConfig(0) }
        findViewById<InstallerFormOpenButton>(R.id.aux1).setOnClickListener { openAuxConfig(1) }

        // Uses the first fitter when no fitter matches request.fitterId; if the list is empty the
        // text is set to null.
        findViewById<InstallerFormSelector>(R.id.fitter).text =
            (fitters.firstOrNull { it.id == request!!.fitterId } ?: fitters.firstOrNull())?.fullName
        findViewById<InstallerFormEditText>(R.id.description).text = request!!.mountingLocation

        if (selectedModule != null) {
            // selectOption also applies the module's default aux setup to the request, so the saved
            // request is restored afterwards and its driver option is shown again.
            val saved = JSONObject(request!!.toJSON().toString())
            // selectOption takes a position in modules, so the chosen module's index is looked up
            // by id.
            selectOption(modules.indexOfFirst { it.id == selectedModule!!.id })
            request = InstallerCreateVehicleRequest(saved)
            selectedModule!!.driverOptions?.firstOrNull { it.id == request!!.driverOptions }?.let {
                findViewById<InstallerFormSelector>(R.id.driverOptions).text = it.title
            }
            findViewById<InstallerFormSelector>(R.id.driverModule).text = selectedModule!!.title
        }
        else {
            // With no matching module, the first one is applied, defaults included; modules[0]
            // requires a non-empty list.
            selectOption(0)
            findViewById<InstallerFormSelector>(R.id.driverModule).text = modules[0].title
        }
    }

    /**
     * The request is refreshed from the form first so that the JSON sent back holds what is on
     * screen.
     */
    override fun onBackPressed() {
        updateRequest()

        setResult(RESULT_OK, createIntent("result", VEHICLE_REQUEST_KEY to request!!.toJSON().toString()))
        super.onBackPressed()
    }

    /**
     * onBackPressed already sets the result and leaves the screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * The returned JSON replaces the held request completely, so the edits made on the aux screen
     * come back in full.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data!!.extras!!.getString(VEHICLE_REQUEST_KEY)!!.let {
            request = InstallerCreateVehicleRequest(JSONObject(it))
        }
    }

    /**
     * Refreshing first sends the aux screen the current form values and makes selectedModule
     * follow the selector, not the stale request.
     */
    fun openAuxConfig(aux: Int) {
        updateRequest() // Keep all data

        if (selectedModule == null) {
            DropdownToast.showError(R.string.installer_new_unit_driver_module_error.getText())
            return
        }

        val config = selectedModule!!.configForAux(aux)
        InstallerAuxActivity.start(this, aux, config, request!!)
    }

    /**
     * The driver option is looked up only inside the chosen module's own list; with no module, or
     * text matching nothing, driverOptions becomes null.
     */
    fun updateRequest() {
        request!!.apply {
            fitterId = fitters?.firstOrNull { it.fullName == findViewById<InstallerFormSelector>(R.id.fitter).text }?.id
            mountingLocation = findViewById<InstallerFormEditText>(R.id.description).text
            // The module is taken from the selector, not from the request
            val module = modules.item(findViewById<InstallerFormSelector>(R.id.driverModule).text)
            driverModule = module?.id
            driverOptions = module?.driverOptions
                ?.item(findViewById<InstallerFormSelector>(R.id.driverOptions).text)?.id
        }
    }

    /**
     * index must be a valid position in modules; it is not checked here.
     */
    fun selectOption(index: Int) {
        val module = modules[index]
        if (module.driverOptions.isNullOrEmpty()) {
            findViewById<InstallerFormSelector>(R.id.driverOptions)?.setVisible(false)
        }
        else  {
            findViewById<InstallerFormSelector>(R.id.driverOptions)?.setOptions(module.driverOptions!!.mapNotNull { it.title })
            findViewById<InstallerFormSelector>(R.id.driverOptions)?.setVisible(true)
            // The first driver option is preselected, so updateRequest resolves to it unless the
            // user picks another one.
            findViewById<InstallerFormSelector>(R.id.driverOptions)?.text = module.driverOptions!![0].title
        }

        // Overwrites the request's aux setup with the module's defaults each time, which is why
        // onCreate restores its saved copy after calling this.
        request!!.setDefaultAux(module)
    }

}

/*
 * Keeps the selected vehicle and turns the screen's events into VehicleRepository requests. It
 * loads a vehicle by id, then sends privacy, garage and transport changes for that vehicle. Every
 * request shows loading first. Both shared handlers hide loading and redraw all three switches
 * from the held vehicle, so the view always ends up matching it.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isGarageModeActive
import com.fenlevan.scorpionapp.ui.domain.modelextensions.isTransportModeActive
import com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes.ModesContract
import com.melratec.utils.getTimestamp
import com.melratec.utils.timestampAddDays

import java.util.Date

class VehicleModesPresenter(private val view: VehicleModesContract.View) :
    VehicleModesContract.Presenter {

    /**
     * Stays null until vehicleChosen succeeds, and every mode change is ignored while it is null.
     */
    private var vehicle: Vehicle? = null

    init {
        view.enableCheckboxes(false)
    }

    override fun chooseVehiclePressed() {
        view.openChooseVehicle()
    }

    override fun vehicleChosen(id: Int) {
        // The error callback is null, so a failed load leaves the controls disabled and the label
        // unchanged.
        VehicleRepository.getVehicle(id, true, { vehicle ->
            this.vehicle = vehicle
            view.enableCheckboxes(true)
            view.setVehicleLabel(vehicle.searchTitle)
            updateSwitches()
        }, null)
    }

    override fun privacyModePopUpResult(accepted: Boolean) {
        if (accepted) {
            // Reached only after the popup that privacyValueChanged opens once a vehicle is held,
            // so the !! in updatePrivacyMode does not meet null here.
            updatePrivacyMode(true)
        } else {
            view.setPrivacyChecked(false)
        }
    }

    override fun privacyValueChanged(activated: Boolean) {
        if (vehicle == null) return
        // Turning privacy on asks for confirmation first, while turning it off is sent at once.
        if (activated) view.openPrivacyModePopUp()
        else updatePrivacyMode(false)
    }

    override fun garageModeValueChanged(activated: Boolean) {
        // Garage and transport share one path, and turning either one off calls deactivateModes.
        if (activated) enable(ModesContract.Mode.garage)
        else disableAll()
    }

    override fun transportModeValueChanged(activated: Boolean) {
        if (activated) enable(ModesContract.Mode.transport)
        else disableAll()
    }

    private fun updatePrivacyMode(enable: Boolean) {
        val held = vehicle!!
        val previous = held.privacyMode
        // The new value is set before the request is sent. If the request fails, the old value is
        // restored, so the redraw in responseErrorHandler moves the switch back.
        held.privacyMode = enable
        view.showLoading()
        VehicleRepository.updatePrivacyMode(
            held,
            responseHandler,
            { error ->
                held.privacyMode = previous
                responseErrorHandler(error)
            }
        )
    }

    private fun enable(mode: ModesContract.Mode) {
        if (vehicle == null) return
        // The chosen mode stays active for 3650 days from now
        val startDate = getTimestamp(Date())
        val endDate = startDate.timestampAddDays(3650)
        val selectedMode = mode.toString()
        // The mode given by theOther() is sent as the unselected one.
        val unselectedMode = mode.theOther().toString()
        view.showLoading()
        VehicleRepository.updateModes(
            vehicle!!,
            selectedMode,
            startDate,
            endDate,
            unselectedMode,
            responseHandler,
            responseErrorHandler
        )
    }

    private fun disableAll() {
        if (vehicle == null) return
        view.showLoading()
        VehicleRepository.deactivateModes(
            vehicle!!,
            responseHandler,
            responseErrorHandler
        )
    }

    /**
     * Properties are initialised in declaration order, after the init block, so init must not use
     * these handlers.
     */
    private val responseHandler: (Vehicle) -> Unit = {
        view.hideLoading()
        vehicle = it
        updateSwitches()
    }

    private val responseErrorHandler: (APIError) -> Unit = {
        view.hideLoading()
        updateSwitches()
    }

    private fun updateSwitches(){
        // With no vehicle held, all three switches go off; a vehicle with privacyMode true puts
        // that switch at index 1.
        view.setPrivacyChecked(vehicle?.privacyMode ?: false)
        view.setGarageModeChecked(vehicle?.isGarageModeActive() ?: false)
        view.setTransportModeChecked(vehicle?.isTransportModeActive() ?: false)
    }
}

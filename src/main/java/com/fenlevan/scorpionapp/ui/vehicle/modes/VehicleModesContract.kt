/*
 * Pairs a screen's view and presenter. The presenter takes user actions: choosing a vehicle,
 * answering the privacy pop-up, and switching privacy, garage or transport mode. The view shows
 * the results as check boxes, a vehicle label, pop-ups and a loading state.
 */
package com.fenlevan.scorpionapp.ui.vehicle.modes

interface VehicleModesContract {

    interface View {
        fun enableCheckboxes(enable: Boolean)
        fun setPrivacyChecked(checked: Boolean)
        fun setGarageModeChecked(checked: Boolean)
        fun setTransportModeChecked(checked: Boolean)
        fun setVehicleLabel(title: String)
        fun openPrivacyModePopUp()
        fun openChooseVehicle()
        fun showLoading()
        fun hideLoading()
    }

    interface Presenter {
        fun chooseVehiclePressed()
        fun vehicleChosen(id: Int)
        fun privacyModePopUpResult(accepted: Boolean)
        fun privacyValueChanged(activated: Boolean)
        fun garageModeValueChanged(activated: Boolean)
        fun transportModeValueChanged(activated: Boolean)
    }
}

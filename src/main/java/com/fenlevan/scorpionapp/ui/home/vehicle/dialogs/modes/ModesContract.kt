/*
 * Defines the two sides of the modes screen. View is what the activity exposes so that switches,
 * date labels, loading and errors can be updated, and Presenter receives each user action from the
 * activity. Mode names the two vehicle modes the switches control.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs.modes

import java.util.Calendar

interface ModesContract {

    interface View {
        fun disableSwitches()
        fun enableSwitches()
        fun switch(mode: ModesContract.Mode, value: Boolean)
        fun setStartEndLabels(start: String?, end: String?)
        fun showLoading(option: Boolean)
        fun showSelectDateError()
        fun setSpeedLogging(option: Boolean)
        fun setPrivacyMode(option: Boolean)
        fun notifyModesUpdated()
    }

    interface Presenter {
        fun enable(mode: Mode)
        fun disable(mode: Mode)
        fun enableAll()
        fun selectedStartDate(date: Calendar)
        fun selectedEndDate(date: Calendar)
        fun speedLoggingChanged(option: Boolean)
        fun privacyModeChanged(option: Boolean)
    }

    enum class Mode {
        garage,
        transport;

        /**
         * Returns the opposite mode, so garage gives transport and transport gives garage.
         */
        fun theOther(): Mode {
            return when (this) {
                Mode.garage -> Mode.transport
                Mode.transport -> Mode.garage
            }
        }
    }

}

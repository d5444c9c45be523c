package com.fenlevan.scorpionapp.ui.driver.privacy

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.vehicle.dialogs.PrivacyModeActivity

/**
 * Asks the driver to confirm privacy mode, with the driver's own texts; only the enable button
 * reports RESULT_OK.
 */
class DriverPrivacyActivity : PrivacyModeActivity() {
    override val layoutId = R.layout.driver_privacy
}

package com.fenlevan.scorpionapp.ui.driver.privacy

import android.os.Bundle
import android.widget.Button
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

/**
 * Asks the driver to confirm privacy mode; only the enable button reports RESULT_OK.
 */
class DriverPrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_privacy)

        findViewById<Button>(R.id.enable).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        findViewById<Button>(R.id.cancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun toolbar(): CustomToolbar? = null

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }
}

/*
 * Confirmation screen whose outcome goes back to the caller: the enable button returns RESULT_OK,
 * while cancel and the back key both return RESULT_CANCELED, and each then finishes.
 */
package com.fenlevan.scorpionapp.ui.vehicle.dialogs

import android.os.Bundle
import android.widget.Button
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

open class PrivacyModeActivity : BaseActivity() {
    /**
     * Subclasses may swap the layout, but it must still contain the enable and cancel buttons.
     */
    protected open val layoutId = R.layout.privacy_mode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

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

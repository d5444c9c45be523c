/*
 * Contact form screen that takes a series from its launch intent and checks that name, phone and
 * email are filled. It then sends them, with the optional business name, through
 * InstallerRepository.contact. A loading view covers the request. On success a dialog is shown and
 * its OK button closes the screen; on failure a generic error toast appears.
 */
package com.melratec.installer.contactForm

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.views.InstallerFormEditText
import com.melratec.utils.getText as textFor
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

/**
 * Contact Form Controller
 */

class InstallerContactFormActivity : BaseActivity() {

    companion object {
        const val SERIES_KEY = "series"
    }

    lateinit var series: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_contact_form)
        setTitle(textFor(R.string.installer_contact_form))

        // Launching without a SERIES_KEY string extra throws here, so callers must supply it.
        series = intent.getStringExtra(SERIES_KEY)!!

        // Nav Bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Button
        findViewById<Button>(R.id.done).setOnClickListener {
            if (isValid()) {
                submit()
            } else {
                DropdownToast.showError(textFor(R.string.common_fill_all_error))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is handled as a back press, which leaves the form unsent.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Check that the required fields are filled
    fun isValid(): Boolean {
        // Business name is not required; the three checked fields must each be non-empty.
        return !(findViewById<InstallerFormEditText>(R.id.name).text.isNullOrEmpty() ||
                findViewById<InstallerFormEditText>(R.id.phone).text.isNullOrEmpty() ||
                findViewById<InstallerFormEditText>(R.id.email).text.isNullOrEmpty())
    }

    // Submit contact form
    fun submit() {
        LoadingView.show()
        // These non-null assertions rely on isValid() having passed, which the done button checks
        // before it calls submit.
        val name = findViewById<InstallerFormEditText>(R.id.name).text!!
        val businessName = findViewById<InstallerFormEditText>(R.id.businessName).text
        val phone = findViewById<InstallerFormEditText>(R.id.phone).text!!
        val email = findViewById<InstallerFormEditText>(R.id.email).text!!

        InstallerRepository.contact(name, series, businessName, phone, email, {
            // Both callbacks hide the loading view before showing their result.
            LoadingView.hide()
            AlertDialog.Builder(this)
                    .setTitle(R.string.common_success)
                    .setMessage(textFor(R.string.installer_contact_from_success))
                    .setPositiveButton(R.string.common_ok) { _, _ -> finish() }
                    .create()
                    .show()
        }, {
            LoadingView.hide()
            DropdownToast.showGenericError()
        })
    }
}

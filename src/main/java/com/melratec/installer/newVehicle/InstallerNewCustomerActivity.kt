/*
 * Collects a new customer's name, email, phone, brand, two notification choices and an address
 * into one InstallerCreateCustomerRequest. Selector callbacks and the address screen's result
 * write into the request as they happen. updateRequest then copies every form field again just
 * before validation, so what is on screen is what gets sent. A valid request goes to
 * InstallerRepository.createCustomer; on success this screen closes and InstallerNewUserActivity
 * starts with the new customer's id, while leaving by back or up first asks for confirmation.
 */
package com.melratec.installer.newVehicle

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateCustomerRequest
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.extensions.addressObject
import com.melratec.installer.extensions.getParamAddress
import com.melratec.installer.extensions.isValid
import com.melratec.installer.extensions.showGoBackConfirmAlert
import com.melratec.utils.text
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import kotlinx.android.synthetic.main.installer_new_customer.*
import org.json.JSONObject

class InstallerNewCustomerActivity : BaseActivity() {

    /**
     * A single mutable request is built up across callbacks and reused on every Done tap.
     */
    val request = InstallerCreateCustomerRequest(JSONObject())
    /**
     * Keys are the labels shown in the brand selector; values are what the request carries.
     */
    val brands = mapOf(
        "Fleet" to "fleet",
        "Datatool" to "adventure",
        "Driver" to "driver"
    )
    val notificationOptions = arrayOf(
        R.string.installer_new_customer_notify.text,
        R.string.installer_new_customer_dont_notify.text
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.installer_new_customer)

        title = R.string.installer_find_customer_create_customer.text
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        brand.setOptions(brands.keys.toList())
        brand.setOnOptionSelected {
            // The selector reports the index of the chosen option, which follows the key order
            request.brand = brands.values.elementAtOrNull(it)
        }
        // The first label is shown as the default, and updateRequest maps this text to a brand
        // even if the selector is never opened.
        brand.text = brands.keys.first()

        notificationUserCreated.setOptions(notificationOptions.toList())
        notificationUserCreated.text = notificationOptions.first()
        notificationUserCreated.setOnOptionSelected {
            request.notificationUserCreated = it == 1
        }

        notificationDriverCreated.setOptions(notificationOptions.toList())
        notificationDriverCreated.text = notificationOptions.first()
        notificationDriverCreated.setOnOptionSelected {
            request.notificationDriverCreated = it == 1
        }

        address.setOnClickListener {
            // Opens the address screen with the request's current address; the chosen address
            // comes back through onActivityResult.
            InstallerAddAddressActivity.start(
                this, request.addressObject,
                0
            )
        }

        phone.setInputType(InputType.TYPE_CLASS_PHONE)
        email.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)

        done.setOnClickListener {
            updateRequest()
            if (request.isValid()) {
                createCustomer()
            } else {
                DropdownToast.showError(R.string.common_fill_all_error.text)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // Both back and up lead here, so leaving the unsaved form always goes through a
        // confirmation alert.
        showGoBackConfirmAlert(R.string.installer_new_customer_exit_warning.text)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val newAddress = data!!.getParamAddress()
        // The returned address replaces the request's address, and the field's check mark reflects
        // whether it is valid.
        request.addressObject = newAddress
        address.setChecked(newAddress.isValid())
    }

    fun updateRequest() {
        request.name = name.text
        request.email = email.text
        brand.text?.let {
            request.brand = brands[it]
        }
        request.phone = phone.text
        // The flag is true only while the displayed label equals the "notify" string.
        request.notificationUserCreated =
            notificationUserCreated.text == R.string.installer_new_customer_notify.text
        request.notificationDriverCreated =
            notificationDriverCreated.text == R.string.installer_new_customer_notify.text
    }

    fun createCustomer() {
        LoadingView.show()
        InstallerRepository.createCustomer(request, {
            LoadingView.hide()
            // This screen is finished before the user screen starts, so returning from there skips
            // the filled-in form.
            finish()
            InstallerNewUserActivity.start(this, it.id)
        }, {
            // On failure only the spinner is hidden; the form and request stay as they were, so
            // Done can be tapped again.
            LoadingView.hide()
        })
    }
}

/*
 * Gathers a new user's name, phone, email and address for the customer id given at start, then
 * creates the user through InstallerRepository and goes on to the new-vehicle screen. Text fields
 * are copied into the one request object only when Done is pressed. The address is edited on its
 * own screen and written into the request when that screen returns. Back asks for confirmation
 * before leaving.
 */
package com.melratec.installer.newVehicle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button

import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateUserRequest
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.extensions.getAddressObject
import com.melratec.installer.extensions.getParamAddress
import com.melratec.installer.extensions.isValid
import com.melratec.installer.extensions.setAddressObject
import com.melratec.installer.extensions.showGoBackConfirmAlert
import com.melratec.installer.views.InstallerFormAddButton
import com.melratec.installer.views.InstallerFormEditText
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

class InstallerNewUserActivity : BaseActivity() {

    /**
     * A single request, changed in place for the activity's whole life; the address and text
     * fields both write into it.
     */
    val request = InstallerCreateUserRequest(JSONObject())

    companion object {
        // The customer id goes in as an Int extra under "customerId", the key onCreate reads.
        fun start(activity: Activity, customerId: Int) = AnkoInternals.internalStartActivity(
            activity,
            InstallerNewUserActivity::class.java,
            arrayOf("customerId" to customerId)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_new_user)
        title = R.string.installer_new_user_title.getText()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // getInt gives 0 when extras exist but the key is missing; the result is null only when
        // there are no extras.
        request.customerId = intent?.extras?.getInt("customerId")
        findViewById<InstallerFormAddButton>(R.id.address).setOnClickListener {
            // The address screen opens with the address already stored in the request, so earlier
            // input can be edited again.
            InstallerAddAddressActivity.start(this, request.getAddressObject(), 0)
        }
        findViewById<InstallerFormEditText>(R.id.phone).setInputType(InputType.TYPE_CLASS_PHONE)
        findViewById<InstallerFormEditText>(R.id.email).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)

        // Fields are copied before the check so that isValid sees the current text; if it fails,
        // only an error toast appears and nothing is sent.
        findViewById<Button>(R.id.done).setOnClickListener {
            updateRequest()
            if (request.isValid()) createUser()
            else DropdownToast.show(2, R.string.common_fill_all_error.getText())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Saves the returned address into the request and ticks the address button only when that
        // address is valid.
        data!!.getParamAddress()!!.also { request.setAddressObject(it) }.also {
            findViewById<InstallerFormAddButton>(R.id.address).setChecked(it.isValid())
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Back never leaves directly; what happens next depends on the confirmation alert.
     */
    override fun onBackPressed() {
        showGoBackConfirmAlert(this, R.string.installer_new_user_warning.getText())
    }

    fun updateRequest() {
        request.apply {
            firstName = findViewById<InstallerFormEditText>(R.id.firstName).text
            lastName = findViewById<InstallerFormEditText>(R.id.lastName).text
            phone = findViewById<InstallerFormEditText>(R.id.phone).text
            email = findViewById<InstallerFormEditText>(R.id.email).text
        }
    }

    /**
     * On success this screen closes and the new-vehicle screen starts for the same customer; on
     * error only the loading view is hidden, so the form stays filled for another try.
     */
    fun createUser() {
        LoadingView.show()

        InstallerRepository.createUser(
            request = request,
            success = {
                LoadingView.hide()
                finish()
                InstallerNewVehicleActivity.start(this, request.customerId!!)
            },
            error = {
                LoadingView.hide()
            }
        )
    }

}

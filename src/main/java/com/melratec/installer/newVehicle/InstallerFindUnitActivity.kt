/*
 * Lets the installer type or scan a numeric unit id, looks it up through InstallerRepository and
 * shows whether the unit exists and whether it is already in use. It then stores the id in
 * InstallerApp and moves on to customer selection. Lookups start on key presses (500 ms later), on
 * Enter, when the field loses focus, and after a numeric scan. The loading spinner's visibility is
 * the shared flag: checkUnitId runs only one request at a time and repeats it if the field changed
 * while the request was out.
 */
package com.melratec.installer.newVehicle

import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import com.melratec.installer.BaseActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerRepository
import com.melratec.utils.color
import com.melratec.utils.isVisible
import com.melratec.utils.text
import com.melratec.utils.views.DropdownToast
import io.github.g00fy2.quickie.QRResult
import io.github.g00fy2.quickie.ScanQRCode
import kotlinx.android.synthetic.main.installer_find_unit.*
import org.jetbrains.anko.startActivity

class InstallerFindUnitActivity : BaseActivity() {

    val scanQrCode =
        registerForActivityResult(ScanQRCode(), ::handleScanResult)

    /**
     * This has no backing field, so the spinner's visibility is the in-flight flag that
     * checkUnitId checks and clears.
     */
    var isLoading: Boolean
        get() = loading.isVisible
        set(value) {
            loading.isVisible = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.installer_find_unit)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        title = R.string.installer_find_unit_title.text

        unitId.setInputType(InputType.TYPE_CLASS_NUMBER)
        unitId.field.setOnKeyListener { _, keyCode, event ->
            if (unitId.text?.isNotEmpty() ?: false) {
                // Each key event while the field has text schedules a lookup half a second later,
                // so the result follows typing; calls that arrive during a running lookup return
                // early.
                Handler().postDelayed({ checkUnitId() }, 500)
            }
            // Enter is consumed by returning true; other keys return false and reach the field
            // normally.
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                checkUnitId()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        unitId.field.setOnFocusChangeListener { _, focus ->
            if (!focus) {
                checkUnitId()
            }
        }

        done.setOnClickListener {
            if (unitId.text?.isNotEmpty() ?: false) {
                InstallerApp.fireEvent(
                    "installer_create_vehicle_selected_unit",
                    mapOf("unitId" to unitId.text!!)
                )
                // The id is kept in the shared InstallerApp.selectedUnitId before the customer
                // search opens.
                InstallerApp.selectedUnitId = unitId.text!!.toLong()
                startActivity<InstallerFindCustomerActivity>()
            } else {
                DropdownToast.showError(R.string.installer_find_unit_error.text)
            }
        }

        scan.setOnClickListener {
            scanQrCode.launch(null)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun checkUnitId() {
        // Only one lookup at a time; overlapping calls return without queuing, and a lookup whose
        // number changed meanwhile is run again for the current number.
        if (isLoading) return
        isLoading = true
        val query = unitId.text ?: ""
        result.text = R.string.common_loading.text
        InstallerRepository.getUnit(query, { unit ->
            isLoading = false
            // Comparing against the current text drops stale answers: if "12" was sent and the
            // user typed "123" meanwhile, the reply for "12" is ignored and "123" is looked up.
            if (query != (unitId.text ?: "")) {
                checkUnitId()
            } else if (unit == null) {
                result.text = R.string.installer_find_unit_not_found.text
                result.setTextColor(R.color.fleet_red.color)
            } else {
                // Only a value of exactly 1 counts as in use, which turns the result red and shows
                // the not-available text.
                val inUse = unit.inUse == 1
                // The found text holds "_type" and "_availability" placeholders; a null type is
                // shown as "--".
                result.text = R.string.installer_find_unit_found.text
                    .replace("_type", unit.type ?: "--")
                    .replace(
                        "_availability",
                        if (inUse) R.string.installer_find_unit_not_available.text
                        else R.string.installer_find_unit_available.text
                    )
                result.setTextColor(
                    if (inUse) R.color.fleet_red.color else R.color.text_gray.color
                )
            }
        }, {
            isLoading = false
            // The same stale check on failure keeps an error for an old number from being shown.
            if (query != (unitId.text ?: "")) {
                checkUnitId()
            } else {
                result.text = R.string.common_error.text
                result.setTextColor(R.color.fleet_red.color)
            }
        })
    }

    fun handleScanResult(result: QRResult) {
        if (result is QRResult.QRSuccess) {
            val barcode = result.content.rawValue
            Log.e("ERROW", barcode.toString())
            // Only payloads that parse as a Long are accepted; "00123" becomes 123 and the field
            // shows "123". The return skips the invalid-barcode message below.
            barcode.toLongOrNull()?.let { id ->
                unitId.text = id.toString()
                checkUnitId()
                return
            }
            this.result.text = "That wasn't a valid barcode"
        }
    }
}

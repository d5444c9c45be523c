/*
 * Lets the user edit an address passed in by the launching screen and returns the edited address
 * when they leave. `start` opens this screen for a result, carrying the address in the intent.
 * `onCreate` fills the form from that address and can show a postcode lookup panel whose results
 * come from `InstallerRepository`. Choosing a result reloads the form. Back or up navigation then
 * writes the form fields into the held address and returns it with `RESULT_OK`.
 */
package com.melratec.installer.newVehicle

import android.app.Activity
import android.os.Bundle

import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerRepository
import com.melratec.installer.extensions.getInstallerAddress
import com.melratec.installer.extensions.getIntentParam
import com.melratec.installer.extensions.getParamAddress
import com.melratec.installer.extensions.setVisible
import com.melratec.utils.addAfterTextChangedListener
import com.melratec.utils.createIntent
import com.melratec.utils.getText

import kotlinx.android.synthetic.main.installer_add_address.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult

class InstallerAddAddressActivity : BaseActivity() {

    companion object {
        /**
         * The caller gets the edited address back in `onActivityResult` under the given
         * `requestCode`.
         */
        fun start(fromActivity: Activity, address: InstallerAddress,requestCode: Int){
            fromActivity.startActivityForResult<InstallerAddAddressActivity>(requestCode,
                address.getIntentParam())
        }
    }

    /**
     * This is the instance `loadAddress` last set, and `onBackPressed` writes the form fields into
     * it.
     */
    var address: InstallerAddress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_add_address)
        setTitle(R.string.installer_add_address_tittle.getText())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Look up addresses only once the postcode has at least 5 characters
        postcodeLookup.field.addAfterTextChangedListener {
            if (it.length < 5) return@addAfterTextChangedListener
            // Each result list replaces the rows shown, and the empty error callback leaves the
            // current rows in place.
            InstallerRepository.getAddress(it, { list ->
                lookupRecyclerView.setItems(list)
            }, { })
        }

        // The lookup panel starts visible only when the intent's address has no first line, such
        // as a new blank address.
        addressLookup.setVisible(intent.getParamAddress()?.address == null)

        lookupRecyclerView.setAdapter(R.layout.installer_address_lookup_list_item,
            { InstallerAddressLookupViewHolder(it) },
            {
                // A chosen lookup row becomes the held address, and its postcode is set from the
                // text typed in the lookup field.
                loadAddress(it.getInstallerAddress().apply {
                    postcode = postcodeLookup.text
                })
                addressLookup.setVisible(false)
            })

        hideLookup.setOnClickListener {
            addressLookup.setVisible(false)
        }

        loadAddress(intent.getParamAddress())

        // Typing into the country field is blocked, so it can only change through the picker,
        // whose listener writes the chosen name back.
        country.field.isFocusable = false
        country.field.isClickable = true
        country.field.setOnClickListener {
            ccp.launchCountrySelectionDialog()
        }
        ccp.setOnCountryChangeListener {
            country.text = ccp.selectedCountryName
        }
    }

    fun loadAddress(address: InstallerAddress?){
        this.address = address
        address1.text = address?.address
        address2.text = address?.addressLine2
        county.text = address?.county
        postcode.text = address?.postcode
        // The stored name code, or "GB" if there is none, becomes the picker's default, and the
        // reset then selects it.
        ccp.setDefaultCountryUsingNameCode(address?.country?:"GB")
        ccp.resetToDefaultCountry()
        country.text = ccp.selectedCountryName
    }

    override fun onBackPressed() {
        address!!.apply {
            address = address1.text
            addressLine2 = address2.text
            // Qualified `this` is needed because inside `apply`, `county` and `postcode` would
            // mean the address's own properties.
            county = this@InstallerAddAddressActivity.county.text
            postcode = this@InstallerAddAddressActivity.postcode.text
            // The name code is saved, matching what `loadAddress` reads back through
            // `setDefaultCountryUsingNameCode`.
            country = ccp.selectedCountryNameCode?:"GB"
        }
        setResult(Activity.RESULT_OK, createIntent(null, address!!.getIntentParam()))
        super.onBackPressed()
    }
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through `onBackPressed` so the result is set before the screen
        // closes.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}

/*
 * Validates installer addresses and passes them between screens as JSON under KEY_ADDRESS in an
 * Intent extra. It also builds an address from a lookup result.
 */
package com.melratec.installer.extensions

import android.content.Intent
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddressLookup
import org.json.JSONObject

fun InstallerAddress.isValid(): Boolean =
    this.address != null && this.county != null && this.postcode != null && this.country != null

/**
 * The pair holds the extra key and the JSON text that getParamAddress parses back.
 */
fun InstallerAddress.getIntentParam(): Pair<String, String> = Pair(KEY_ADDRESS, this.toJSON().toString())

fun Intent.getParamAddress(): InstallerAddress = JSONObject(extras?.getString(KEY_ADDRESS)).let { InstallerAddress(it) }

/**
 * Postcode and addressLine3 are not copied from the lookup, and country is always set to GB.
 */
fun InstallerAddressLookup.getInstallerAddress(): InstallerAddress = InstallerAddress(JSONObject()).apply {
    this.address = this@getInstallerAddress.address
    this.addressLine2 = this@getInstallerAddress.addressLine2
    this.county = this@getInstallerAddress.county
    this.country = "GB"
}

const val KEY_ADDRESS = "address"

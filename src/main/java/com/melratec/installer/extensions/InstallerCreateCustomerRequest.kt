/*
 * Treats the flat address fields of a customer creation request as one InstallerAddress, so the
 * address rules and editing code can be shared. getAddressObject copies the six fields into a new
 * object, setAddressObject copies them back, and the addressObject property wraps both. Edits to a
 * returned address reach the request only after it is assigned back.
 */
package com.melratec.installer.extensions

import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateCustomerRequest
import org.json.JSONObject

/**
 * Needs non-null name, email, brand and phone, and an address that passes
 * InstallerAddress.isValid.
 */
fun InstallerCreateCustomerRequest.isValid(): Boolean =
    this.name != null && this.email != null && this.brand != null && this.phone != null && this.getAddressObject().isValid()

fun InstallerCreateCustomerRequest.getAddressObject(): InstallerAddress = InstallerAddress(JSONObject()).also {
    it.address = this.address
    it.addressLine2 = this.addressLine2
    it.addressLine3 = this.addressLine3
    it.county = this.county
    it.postcode = this.postcode
    it.country = this.country
}

fun InstallerCreateCustomerRequest.setAddressObject(newValue: InstallerAddress) {
    this.address = newValue.address
    this.addressLine2 = newValue.addressLine2
    this.addressLine3 = newValue.addressLine3
    this.county = newValue.county
    this.postcode = newValue.postcode
    this.country = newValue.country
}

/**
 * JvmName keeps these accessors from clashing with getAddressObject and setAddressObject, which
 * compile to the same static signatures.
 */
var InstallerCreateCustomerRequest.addressObject: InstallerAddress
    @JvmName("addressObjectOf") get() = getAddressObject()
    @JvmName("assignAddressObject") set(value) = setAddressObject(value)

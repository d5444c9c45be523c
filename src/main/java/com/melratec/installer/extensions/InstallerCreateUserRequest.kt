/*
 * Maps the flat address fields of a user creation request to and from an InstallerAddress, the
 * same way as for customer requests, and adds a validity check. Edits to the object from
 * getAddressObject reach the request only through setAddressObject.
 */
package com.melratec.installer.extensions

import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateUserRequest
import org.json.JSONObject

/**
 * Needs non-null customerId, first name, last name, email and phone, and an address that passes
 * InstallerAddress.isValid.
 */
fun InstallerCreateUserRequest.isValid(): Boolean =
    this.customerId != null && this.firstName != null && this.lastName != null && this.email != null && this.phone != null && this.getAddressObject().isValid()

/**
 * Each call builds a new object, so two calls never share state.
 */
fun InstallerCreateUserRequest.getAddressObject(): InstallerAddress = InstallerAddress(JSONObject()).also {
    it.address = this.address
    it.addressLine2 = this.addressLine2
    it.addressLine3 = this.addressLine3
    it.county = this.county
    it.postcode = this.postcode
    it.country = this.country
}

fun InstallerCreateUserRequest.setAddressObject(newValue: InstallerAddress) {
    this.address = newValue.address
    this.addressLine2 = newValue.addressLine2
    this.addressLine3 = newValue.addressLine3
    this.county = newValue.county
    this.postcode = newValue.postcode
    this.country = newValue.country
}

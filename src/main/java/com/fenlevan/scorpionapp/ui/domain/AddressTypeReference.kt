/*
 * Declares a concrete TypeReference subclass fixed to Address, whose type property
 * GeocodingRepository reads.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Address
import com.fenlevan.scorpionapp.data.util.TypeReference

class AddressTypeReference : TypeReference<Address>()

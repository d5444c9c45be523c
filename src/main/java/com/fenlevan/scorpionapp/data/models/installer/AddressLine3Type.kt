/*
 * A TypeReference over String, read by InstallerAddressLookup only in the address_line_3 List arm.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.util.TypeReference

class AddressLine3Type : TypeReference<String>()

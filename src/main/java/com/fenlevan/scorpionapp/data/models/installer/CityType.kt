/*
 * A TypeReference over String, read by InstallerAddressLookup only in the city List arm.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.util.TypeReference

class CityType : TypeReference<String>()

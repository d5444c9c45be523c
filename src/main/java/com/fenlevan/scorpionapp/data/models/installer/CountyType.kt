/*
 * A TypeReference over String, read by InstallerAddressLookup only in the county List arm.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.util.TypeReference

class CountyType : TypeReference<String>()

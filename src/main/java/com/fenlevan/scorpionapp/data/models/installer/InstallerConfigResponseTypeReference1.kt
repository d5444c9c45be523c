/*
 * Supplies List<InstallerVehicleModuleConfig> so listOrNull can build modules elements by
 * reflection.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.util.TypeReference

class InstallerConfigResponseTypeReference1 : TypeReference<List<InstallerVehicleModuleConfig>>()

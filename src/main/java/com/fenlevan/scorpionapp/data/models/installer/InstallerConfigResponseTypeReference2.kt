/*
 * Supplies List<InstallerAuxOptions> so listOrNull builds auxOptions elements from their JSON
 * objects.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.util.TypeReference

class InstallerConfigResponseTypeReference2 : TypeReference<List<InstallerAuxOptions>>()

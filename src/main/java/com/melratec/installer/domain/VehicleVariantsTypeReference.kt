package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.fenlevan.scorpionapp.data.util.TypeReference

/**
 * The generic argument names the element class that GetVariantsCallback builds for each entry.
 */
class VehicleVariantsTypeReference : TypeReference<List<SeriesXVariant>>()

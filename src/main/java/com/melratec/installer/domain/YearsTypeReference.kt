/*
 * Declares a type reference carrying List<SeriesXYear> for GetYearsCallback's lookup.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXYear
import com.fenlevan.scorpionapp.data.util.TypeReference

class YearsTypeReference : TypeReference<List<SeriesXYear>>()

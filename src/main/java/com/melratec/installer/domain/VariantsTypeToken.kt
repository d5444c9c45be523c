/*
 * Records List<SeriesSVariant> in a TypeReference subclass so VariantsResponseHandler can recover
 * the element class at runtime.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.models.seriess.SeriesSVariant
import com.fenlevan.scorpionapp.data.util.TypeReference

class VariantsTypeToken: TypeReference<List<SeriesSVariant>>()

/*
 * Subclassing TypeReference with a concrete argument keeps List<SeriesSMake> in the generic
 * supertype, where MakesResponseHandler finds its element class.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.models.seriess.SeriesSMake
import com.fenlevan.scorpionapp.data.util.TypeReference

class MakesTypeToken: TypeReference<List<SeriesSMake>>()

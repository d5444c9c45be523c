/*
 * Keeps List<SeriesSModel> as a real type argument of its TypeReference supertype for
 * ModelsResponseHandler to inspect.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.models.seriess.SeriesSModel
import com.fenlevan.scorpionapp.data.util.TypeReference

class ModelsTypeToken: TypeReference<List<SeriesSModel>>()

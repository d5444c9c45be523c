/*
 * Supplies the Immobiliser type argument whose type ImmobiliserStateResponseHandler reads.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Immobiliser
import com.fenlevan.scorpionapp.data.util.TypeReference

class ImmobiliserTypeReference : TypeReference<Immobiliser>()

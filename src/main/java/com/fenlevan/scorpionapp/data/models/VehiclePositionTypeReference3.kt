/*
 * Concrete subclass recording Long as TypeReference's type argument for reflective lookup.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehiclePositionTypeReference3 : TypeReference<Long>()

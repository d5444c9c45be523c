/*
 * Fixes VehicleUnitCatType as the TypeReference argument, kept in the generic superclass.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef41 : TypeReference<VehicleUnitCatType>()

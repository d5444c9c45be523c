/*
 * Fixes VehicleUnit as the TypeReference argument, readable from the generic superclass.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef37 : TypeReference<VehicleUnit>()

/*
 * Fixes Double as the TypeReference argument, recorded in the class signature.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef39 : TypeReference<Double>()

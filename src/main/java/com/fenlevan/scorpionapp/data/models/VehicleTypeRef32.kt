/*
 * Fixes Boolean as the TypeReference argument, recorded in the class signature.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef32 : TypeReference<Boolean>()

/*
 * Fixes Long as the TypeReference argument, readable from the generic superclass.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef21 : TypeReference<Long>()

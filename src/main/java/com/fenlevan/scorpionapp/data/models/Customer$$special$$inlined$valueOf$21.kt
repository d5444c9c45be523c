/*
 * Subclasses TypeReference so that List<out VehicleGroup> is the type argument it carries.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class `Customer$$special$$inlined$valueOf$21` : TypeReference<List<out VehicleGroup>>()

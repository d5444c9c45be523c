/*
 * Captures List<Command> as a parameterized argument, element type included.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.TypeReference

class VehicleTypeRef36 : TypeReference<List<Command>>()

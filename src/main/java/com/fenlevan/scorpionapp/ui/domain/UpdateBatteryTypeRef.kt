/*
 * Captures Vehicle as a generic type for UpdateBatterySuccess's List branch.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.util.TypeReference

class UpdateBatteryTypeRef : TypeReference<Vehicle>()

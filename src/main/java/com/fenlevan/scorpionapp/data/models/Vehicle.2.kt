package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONArray
import org.json.JSONObject

class Vehicle : Model(), Searchable, IdReferenceable {

    override var id: Int = 0
    var journey: Journey? = null
    var unitId: Int? = null
    var dealershipId: Int? = null
    var fitterId: Int? = null
    var installComplete: Int? = null
    var timestamp: Long? = null
    var installed: Long? = null
    var odometer: Double? = null
    var gSense: GSense = GSense.NOTINSTALLED
    var eWMEnabled: EWM = EWM.NOTINSTALLED
    var type: VehicleType = VehicleType.CAR

    var customerId: Int = 0
    var alias: String? = null
    var fuelType: String? = null
    var aux0Name: String? = null
    var gSenseNumber: String? = null
    var registration: String? = null
    var make: String? = null
    var model: String? = null
    var colour: String? = null
    var batteryType: BatteryType? = null
    var description: String? = null
    var noAlertsModeBegin: Long? = null
    var noAlertsModeEnd: Long? = null
    var transportModeBegin: Long? = null
    var transportModeEnd: Long? = null
    var garageModeBegin: Long? = null
    var garageModeEnd: Long? = null
    var vin: String? = null
    var eWMSMSNumber: String? = null
    var privacyMode: Boolean? = null
    var zeroSpeedMode: Boolean? = null
    var position: VehiclePosition? = null
    var groups: List<VehicleGroup>? = null
    var pendingCommands: List<Command>? = null
    var vehicleUnit: VehicleUnit? = null
    var avgMPG: Double? = null
    var co2: Double? = null
    var lastService : String? = null
    var unitCatType: VehicleUnitCatType? = null
    var immobiliser: Boolean? = null
    var immobiliserState: String? = null

    fun getName() : String {
        // Null make or model is rendered as the text "null", e.g. "null Focus".
        return "$make $model"
    }

    fun isInAlertMode(): Boolean {
        // Only the position states "ALM" and "ALT" count as alert mode. A missing position or
        // state gives false.
        return when (this.position?.state) {
            "ALM" -> true
            "ALT" -> true
            else -> false
        }
    }

    override fun getSearchTitle(): String {
        return alias?.let {
            // A blank alias is treated like a missing one. Null parts print as "null", so make
            // "Ford", model null and registration "AB12" give "Ford null - AB12".
            if (it.isBlank()) "${getName()} - $registration"
            else "$alias - $registration"
        } ?: "${getName()} - $registration"
    }

    fun isCommandPending() : Boolean {
        // Only the first command named "EWM" is checked. No list or no such command gives false.
        return pendingCommands?.firstOrNull { it.name == "EWM" }?.pending ?: false
    }

    override fun toJSON(): JSONObject {
        val batteryTypeString = this.batteryType?.string
        val current = this.position
        // The property is read once into a local, so the null check and the loop see the same
        // list. A mutable property cannot be smart-cast.
        val groupsCopy = this.groups
        val groupsJSON = JSONArray()
        if (groupsCopy != null) {
            // If one group fails to serialise, the groups already added are kept and the vehicle
            // is still written. A null list is written as an empty array.
            try {
                for (group in groupsCopy) {
                    groupsJSON.put(group.toJSON())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val catType = this.unitCatType
        val unit = this.vehicleUnit
        // Some keys differ from the property names, e.g. noAlertsModeBegin is written as
        // "no_alert_start" and eWMSMSNumber as "sms_number".
        return jsonOf(
            "customer_id" to customerId,
            "id" to id,
            "unit_id" to unitId,
            "dealership_id" to dealershipId,
            "fitter_id" to fitterId,
            "install_complete" to installComplete,
            "timestamp" to timestamp,
            "installed" to installed,
            "alias" to this.alias,
            "fuel_type" to this.fuelType,
            "odometer" to this.odometer,
            "aux_0_name" to this.aux0Name,
            "g_sense" to this.gSense,
            "g_sense_number" to this.gSenseNumber,
            "registration" to this.registration,
            "make" to this.make,
            "battery_type" to batteryTypeString,
            "model" to this.model,
            "colour" to this.colour,
            "description" to this.description,
            "transport_mode_begin" to this.transportModeBegin,
            "transport_mode_end" to this.transportModeEnd,
            "no_alert_start" to this.noAlertsModeBegin,
            "no_alert_end" to this.noAlertsModeEnd,
            "garage_mode_begin" to this.garageModeBegin,
            "garage_mode_end" to this.garageModeEnd,
            "privacy_mode_enabled" to this.privacyMode,
            "zero_speed_mode_enabled" to this.zeroSpeedMode,
            "vin" to this.vin,
            "type" to this.type,
            "ewm_enabled" to this.eWMEnabled,
            "sms_number" to this.eWMSMSNumber,
            "latest_position" to current?.toJSON(),
            "groups" to groupsJSON,
            "avgMpg" to this.avgMPG,
            "co2" to this.co2,
            "lastService" to this.lastService,
            "cat_type" to catType?.toJSON(),
            "unit" to unit?.toJSON(),
            "immobiliser" to this.immobiliser,
            "immobiliserState" to this.immobiliserState
        )
    }

    /**
     * The constructor string is the code written to JSON. toString gives a display label instead,
     * so it must not be used for serialising.
     */
    enum class BatteryType(val string: String) {
        LA12v("12VLA"),
        LI12v("12VLI"),
        LA6v("6VLA");

        override fun toString(): String = when (this) {
            LA12v -> "12v Lead-Acid"
            LI12v -> "12v Lithium"
            LA6v -> "6v Lead-Acid"
        }

        companion object {
            /**
             * Matching is case-insensitive, so "12vla" gives LA12v. Null, blank or unknown input
             * gives null, not a default.
             */
            fun fromString(string: String?): BatteryType? {
                string ?: return null
                if (string.isBlank()) return null

                val values = BatteryType.values()
                for (value in values) {
                    if (value.string.equals(string, ignoreCase = true)) return value
                }

                return null
            }
        }
    }

    enum class VehicleType(val string: String) {
        CAR("Car"),
        BIKE("Bike"),
        HGV("HGV"),
        VAN("Van");

        companion object {
            /**
             * Null, blank or unrecognised input falls back to CAR. Matching is case-insensitive.
             */
            fun fromString(string: String?): VehicleType {
                string ?: return CAR
                if (string.isBlank()) return CAR

                val values = values()
                for (value in values) {
                    if (value.string.equals(string, ignoreCase = true)) return value
                }

                return CAR
            }
        }
    }

    enum class GSense(val value: Int?) {

        NOTINSTALLED(null),
        ACTIVE(1),
        INACTIVE(0);

        companion object {
            /**
             * Only 1 and 0 map to installed states. Null or any other number gives NOTINSTALLED.
             */
            fun fromInt(integer: Int?): GSense {
                integer ?: return NOTINSTALLED

                val values = GSense.values()
                for (value in values) {
                    if (value.value == integer) return value
                }

                return NOTINSTALLED
            }
        }

    }

    enum class EWM(val value: Boolean?) {

        NOTINSTALLED(null),
        ACTIVE(true),
        INACTIVE(false);

        companion object {
            /**
             * Null matches NOTINSTALLED through its null value.
             */
            fun fromBoolean(value: Boolean?): EWM {
                val values = EWM.values()
                for (eWM in values) {
                    if (eWM.value == value) return eWM
                }
                return NOTINSTALLED
            }
        }

    }

}

/*
 * Builds a vehicle record from a JSONObject and turns it back into one with toJSON, using the same
 * keys in both directions. The init block parses every field with json.valueOf, while the nested
 * enums turn raw wire values into typed states and fall back to a default when the input is
 * unknown. Once parsing is done, getName, searchTitle, isInAlertMode and isCommandPending read the
 * parsed fields. None of them change state.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONArray
import org.json.JSONObject

class Vehicle(json: JSONObject): Model(json), Searchable, IdReferenceable {
    override var id = 0

    /**
     * Maps the integer g_sense value to a state. Only 1 and 0 give ACTIVE and INACTIVE. Null or
     * any other number gives NOTINSTALLED, so fromInt(2) returns NOTINSTALLED.
     */
    enum class GSense(val value: Int?) {
        NOTINSTALLED(null),
        ACTIVE(1),
        INACTIVE(0);

        companion object {
            fun fromInt(int: Int?): GSense {
                // Returns early for null. The loop below would reach the same result anyway,
                // because NOTINSTALLED holds a null value.
                if (int == null) return NOTINSTALLED

                for (sense in values()) {
                    if (sense.value == int) return sense
                }
                return NOTINSTALLED
            }
        }
    }

    /**
     * A null ewm_enabled maps to NOTINSTALLED inside the loop, because that constant's value is
     * null.
     */
    enum class EWM(val value: Boolean?) {
        NOTINSTALLED(null),
        ACTIVE(true),
        INACTIVE(false);

        companion object {
            fun fromBoolean(boolean: Boolean?): EWM {
                for (ewm in values()) {
                    if (ewm.value == boolean) return ewm
                }
                return NOTINSTALLED
            }
        }
    }

    /**
     * The constructor never sets journey and toJSON never writes it, so it stays null until other
     * code assigns it.
     */
    var journey: Journey? = null

    //region fields
    var unitId: Int?
    var dealershipId: Int?
    var fitterId: Int?
    var installComplete: Int?

    var timestamp: Long?
    var installed: Long?

    var odometer: Double?
    var gSense: GSense
    var eWMEnabled: EWM
    var type: VehicleType
    var customerId: Int

    var alias: String?
    var fuelType: String?
    var aux0Name: String?
    var gSenseNumber: String?
    var registration: String?
    var make: String?
    var model: String?
    var colour: String?
    var batteryType: BatteryType?
    var description: String?

    //endregion fields

    var noAlertsModeBegin: Long?
    var noAlertsModeEnd: Long?

    var transportModeBegin: Long?
    var transportModeEnd: Long?

    var garageModeBegin: Long?
    var garageModeEnd: Long?

    var vin: String?
    var eWMSMSNumber: String?
    var privacyMode: Boolean?
    var zeroSpeedMode: Boolean?

    var position: VehiclePosition?
    var groups: List<VehicleGroup>?
    var pendingCommands: List<Command>?
    var vehicleUnit: VehicleUnit?
    var avgMPG: Double?
    var co2: Double?
    var lastService: String?
    var unitCatType: VehicleUnitCatType?
    var immobiliser: Boolean?
    var immobiliserState: String?

    init {

        // Every one of these starting values is reassigned further down in this block.
        unitId = 0
        dealershipId = 0
        fitterId = 0
        installComplete = 0
        timestamp = 0L
        installed = 0L
        odometer = 0.0
        gSense = GSense.NOTINSTALLED
        eWMEnabled = EWM.NOTINSTALLED
        type = VehicleType.CAR

        // The id may come under "vehicle_id" when "id" is absent
        id = if (json.has("id")) {
            // The !! throws a NullPointerException when valueOf yields null, and construction then
            // fails. This makes an id under one of the two keys mandatory.
            json.valueOf("id")!!
        } else {
            json.valueOf("vehicle_id")!!
        }
        // customer_id is mandatory in the same way, because customerId is a non-null Int.
        customerId = json.valueOf("customer_id")!!

        unitId = json.valueOf("unit_id")
        dealershipId = json.valueOf("dealership_id")
        fitterId = json.valueOf("fitter_id")
        installComplete = json.valueOf("install_complete")

        timestamp = json.valueOf("timestamp")
        installed = json.valueOf("installed")

        alias = json.valueOf("alias")
        fuelType = json.valueOf("fuel_type")

        odometer = json.valueOf("odometer")

        aux0Name = json.valueOf("aux_0_name")
        gSenseNumber = json.valueOf("g_sense_number")
        registration = json.valueOf("registration")
        make = json.valueOf("make")
        model = json.valueOf("model")
        colour = json.valueOf("colour")
        // A missing, blank or unrecognised battery code becomes null here rather than raising an
        // error.
        batteryType = BatteryType.fromString(json.valueOf("battery_type"))
        description = json.valueOf("description")

        noAlertsModeBegin = json.valueOf("no_alert_start")
        noAlertsModeEnd = json.valueOf("no_alert_end")
        transportModeBegin = json.valueOf("transport_mode_begin")
        transportModeEnd = json.valueOf("transport_mode_end")
        garageModeBegin = json.valueOf("garage_mode_begin")
        garageModeEnd = json.valueOf("garage_mode_end")

        vin = json.valueOf("vin")
        eWMSMSNumber = json.valueOf("sms_number")
        // An unknown or missing type falls back to CAR, and the next two lines fall back to
        // NOTINSTALLED.
        type = VehicleType.fromString(json.valueOf("type"))
        eWMEnabled = EWM.fromBoolean(json.valueOf("ewm_enabled"))
        gSense = GSense.fromInt(json.valueOf("g_sense"))
        privacyMode = json.valueOf("privacy_mode_enabled")
        zeroSpeedMode = json.valueOf("zero_speed_mode_enabled")

        position = json.valueOf("latest_position")
        groups = json.valueOf("groups")
        pendingCommands = json.valueOf("pending_commands")
        vehicleUnit = json.valueOf("unit")
        avgMPG = json.valueOf("avgMpg")
        co2 = json.valueOf("co2")
        lastService = json.valueOf("lastService")
        unitCatType = json.valueOf("cat_type")

        immobiliser = json.valueOf("immobiliser")
        immobiliserState = json.valueOf("immobiliserState")
    }

    /**
     * String templates print null as the text "null". A vehicle with a null make and model "Focus"
     * is named "null Focus".
     */
    fun getName() : String {
        return "$make $model"
    }

    fun isInAlertMode(): Boolean {
        // Returns true only for states "ALM" and "ALT". A null position, or a position with a null
        // state, gives false.
        return when (this.position?.state) {
            "ALM" -> true
            "ALT" -> true
            else -> false
        }
    }

    override val searchTitle: String
        get() = alias?.let {
            if (it.isBlank()) "${getName()} - $registration"
            else "$alias - $registration"
        } ?: "${getName()} - $registration"

    fun isCommandPending() : Boolean {
        // Only the first command named "EWM" counts. A null list, no EWM command, or a null
        // pending flag all give false.
        return pendingCommands?.firstOrNull { it.name == "EWM" }?.pending ?: false
    }

    override fun toJSON(): JSONObject {
        val batteryTypeString = this.batteryType?.string
        // The var properties are copied into locals so the null checks and calls below work on one
        // stable value each.
        val current = this.position
        val groupsCopy = this.groups
        val groupsJSON = JSONArray()
        if (groupsCopy != null) {
            // If any group's toJSON throws, the stack trace is printed and the loop stops. Groups
            // already added stay in the array, so if the third of five fails, only two are
            // written.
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
        // The id is always written as "id", even when it was read from "vehicle_id". For g_sense
        // and ewm_enabled the enum's raw value is written, so NOTINSTALLED is written as null, and
        // fromInt and fromBoolean read that back as NOTINSTALLED.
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
            "g_sense" to this.gSense.value,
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
            "ewm_enabled" to this.eWMEnabled.value,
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
     * The string field is the code used in JSON, while toString gives a label for display.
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
             * Matches the code without regard to case, so "12vla" gives LA12v. Null, blank or
             * unmatched input gives null.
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
             * Works like BatteryType.fromString but never returns null. "hgv" gives HGV, while
             * null, blank or an unlisted value such as "Truck" gives CAR.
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
}

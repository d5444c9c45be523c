package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * Built from one JSON object. The constructor throws unless an id and "customer_id" can be read;
 * the other fields are taken as valueOf returns them.
 */
class Vehicle(json: JSONObject): Model(json), Searchable, IdReferenceable {
    var id = 0

    enum class GSense(val value: Int?) {
        NOTINSTALLED(null),
        ACTIVE(1),
        INACTIVE(0);

        companion object {
            fun fromInt(int: Int?): GSense {
                if (int == null) return NOTINSTALLED

                for (sense in values()) {
                    if (sense.value == int) return sense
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
             * A null argument matches NOTINSTALLED inside the loop because that entry's value is
             * null, so true, false and null each map to their own entry.
             */
            fun fromBoolean(boolean: Boolean?): EWM {
                for (ewm in values()) {
                    if (ewm.value == boolean) return ewm
                }
                return NOTINSTALLED
            }
        }
    }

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

        // Each of these is reassigned from the JSON further down, so the values set here only hold
        // until the parsing below runs.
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
            // The !! throws a NullPointerException if the value comes back null, so a vehicle
            // without a readable id is never built.
            json.valueOf("id")!!
        } else {
            // Only read when "id" is absent. If "id" is present but yields null, the !! above
            // throws and this key is not tried.
            json.valueOf("vehicle_id")!!
        }
        // Same rule as the id: a null customer id aborts construction.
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
        type = VehicleType.fromString(json.valueOf("type"))
        eWMEnabled = EWM.fromBoolean(json.valueOf("ewm_enabled"))
        // 1 maps to ACTIVE and 0 to INACTIVE. Null or any other number, such as 2, gives
        // NOTINSTALLED.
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
}

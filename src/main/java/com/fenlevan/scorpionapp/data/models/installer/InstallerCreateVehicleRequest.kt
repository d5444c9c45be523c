/*
 * Carries the fields of a vehicle-creation request, each nullable and read from its snake_case
 * key. toJSON writes back exactly those keys, so the object survives a trip through JSON. Aux
 * ports 0 and 1 each have the same seven settings, under keys that differ only in the port number.
 * No field is read with `!!`, so unlike the id-based models here no single key is required by
 * construction.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * Request body for creating a vehicle. toJSON writes the keys the constructor reads, so the
 * request can travel between screens as JSON.
 */
class InstallerCreateVehicleRequest(json: JSONObject) : Model(json) {
    var customerId: Int? = json.valueOf("customer_id")
    /**
     * unitId is the one Long among these ids, and narrowing it to Int would cut the range of unit
     * numbers it can hold.
     */
    var unitId: Long? = json.valueOf("unit_id")
    var fitterId: Int? = json.valueOf("fitter_id")
    var driverModule: Int? = json.valueOf("driver_module")
    var driverOptions: Int? = json.valueOf("driver_options")
    var mountingLocation: String? = json.valueOf("mounting_location")
    var registration: String? = json.valueOf("registration")
    var vin: String? = json.valueOf("vin")
    var alias: String? = json.valueOf("alias")
    var make: String? = json.valueOf("make")
    var model: String? = json.valueOf("model")
    var color: String? = json.valueOf("color")
    var type: String? = json.valueOf("type")
    var fuelType: String? = json.valueOf("fuel_type")
    var electricBike: Boolean? = json.valueOf("electric_bike")
    /**
     * The averages are kept as Strings, not numbers, so they are written back in whatever text
     * form they were read.
     */
    var avgCO2: String? = json.valueOf("avg_co2")
    var avgMpg: String? = json.valueOf("avg_mpg")
    var description: String? = json.valueOf("description")
    /**
     * Port 0 settings; the aux1 block below mirrors them with "aux_1_" keys.
     */
    var aux0Type: String? = json.valueOf("aux_0_type")
    var aux0Name: String? = json.valueOf("aux_0_name")
    var aux0TextHigh: String? = json.valueOf("aux_0_text_high")
    var aux0TextLow: String? = json.valueOf("aux_0_text_low")
    var aux0Config1: String? = json.valueOf("aux_0_config_1")
    var aux0Config2: String? = json.valueOf("aux_0_config_2")
    var aux0PortData: String? = json.valueOf("aux_0_port_data")
    /**
     * Same seven settings as port 0, for port 1.
     */
    var aux1Type: String? = json.valueOf("aux_1_type")
    var aux1Name: String? = json.valueOf("aux_1_name")
    var aux1TextHigh: String? = json.valueOf("aux_1_text_high")
    var aux1TextLow: String? = json.valueOf("aux_1_text_low")
    var aux1Config1: String? = json.valueOf("aux_1_config_1")
    var aux1Config2: String? = json.valueOf("aux_1_config_2")
    var aux1PortData: String? = json.valueOf("aux_1_port_data")

    /**
     * Each of the 32 fields maps to the key its constructor line reads. A key added on only one
     * side is dropped when the request is turned into JSON and read back.
     */
    override fun toJSON(): JSONObject = jsonOf(
        "customer_id" to customerId,
        "unit_id" to unitId,
        "fitter_id" to fitterId,
        "driver_module" to driverModule,
        "driver_options" to driverOptions,
        "mounting_location" to mountingLocation,
        "registration" to registration,
        "vin" to vin,
        "alias" to alias,
        "make" to make,
        "model" to model,
        "color" to color,
        "type" to type,
        "fuel_type" to fuelType,
        "electric_bike" to electricBike,
        "avg_co2" to avgCO2,
        "avg_mpg" to avgMpg,
        "description" to description,
        "aux_0_type" to aux0Type,
        "aux_0_name" to aux0Name,
        "aux_0_text_high" to aux0TextHigh,
        "aux_0_text_low" to aux0TextLow,
        "aux_0_config_1" to aux0Config1,
        "aux_0_config_2" to aux0Config2,
        "aux_0_port_data" to aux0PortData,
        "aux_1_type" to aux1Type,
        "aux_1_name" to aux1Name,
        "aux_1_text_high" to aux1TextHigh,
        "aux_1_text_low" to aux1TextLow,
        "aux_1_config_1" to aux1Config1,
        "aux_1_config_2" to aux1Config2,
        "aux_1_port_data" to aux1PortData
    )
}

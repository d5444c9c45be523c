/*
 * Builds a vehicle behaviour score from a JSON object. The init block copies top-level fields, a
 * nested behaviour summary, acceleration and deceleration severity counts and nested idling bands
 * into nullable properties, reading each one through the private typed reader valueOf. The three
 * band lambdas read the band fields each time they are called, so they follow later changes to
 * those fields and turn null into 0. belongsTo matches the vehicle id against a group's vehicles,
 * and toJSON returns null, so the object is never written back to JSON.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.data.util.toListOfStrings
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

// Captures the generic type argument given by an anonymous subclass.
private abstract class TypeReference<T> {
    /**
     * Index 0 is the type argument named by the anonymous subclass that valueOf's List branch
     * creates, e.g. List<String> for TypeReference<List<String>>.
     */
    val type: Type
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}

class BehaviourVehicleScore(json: JSONObject) : Model(json) {
    var vehicleId: Int? = null
    var registration: String? = null
    var alias: String? = null
    var driverId: Int? = null
    var driverName: String? = null
    var score: Double? = null
    var accelerationScore: Double? = null
    var decelerationScore: Double? = null
    var journeyCount: Int? = null
    var groups: List<String>? = null
    var maxTopSpeed: Double? = null
    var longestIdle: Int? = null
    var totalIdle: Int? = null
    var totalDistance: Double? = null

    var accelerationBand1: Int? = null
    var accelerationBand2: Int? = null
    var accelerationBand3: Int? = null
    var accelerationBand4: Int? = null
    var accelerationBand5: Int? = null
    /**
     * Assigned in init; each call builds a new five-element list from the current band fields.
     */
    lateinit var accelerationBands: () -> List<Int>

    var decelerationBand1: Int? = null
    var decelerationBand2: Int? = null
    var decelerationBand3: Int? = null
    var decelerationBand4: Int? = null
    var decelerationBand5: Int? = null
    lateinit var decelerationBands: () -> List<Int>

    var idlingBand1: Int? = null
    var idlingBand2: Int? = null
    var idlingBand3: Int? = null
    var idlingBand4: Int? = null
    var idlingBand5: Int? = null
    lateinit var idlingBands: () -> List<Int>
    var journeyTotalDuration: Long? = null

    init {
        // The lambdas capture this, not values, so calling one after construction sees the parsed
        // bands. Example: bands 3, null, 1, null, null give [3, 0, 1, 0, 0].
        this.accelerationBands = {
            listOf(
                accelerationBand1 ?: 0,
                accelerationBand2 ?: 0,
                accelerationBand3 ?: 0,
                accelerationBand4 ?: 0,
                accelerationBand5 ?: 0
            )
        }
        this.decelerationBands = {
            listOf(
                decelerationBand1 ?: 0,
                decelerationBand2 ?: 0,
                decelerationBand3 ?: 0,
                decelerationBand4 ?: 0,
                decelerationBand5 ?: 0
            )
        }
        this.idlingBands = {
            listOf(
                idlingBand1 ?: 0,
                idlingBand2 ?: 0,
                idlingBand3 ?: 0,
                idlingBand4 ?: 0,
                idlingBand5 ?: 0
            )
        }

        // T for each call is inferred from the target property (Int for vehicleId, String for
        // registration), which picks the matching branch in valueOf.
        vehicleId = json.valueOf("vehicle_id")
        registration = json.valueOf("vehicle_registration")
        alias = json.valueOf("vehicle_alias")
        driverId = json.valueOf("driver_id")
        driverName = json.valueOf("driver_name")
        score = json.valueOf("score")
        accelerationScore = json.valueOf("acceleration_score")
        decelerationScore = json.valueOf("deceleration_score")
        groups = json.toListOfStrings("groups")

        // Set behaviour summary fields
        val summary: JSONObject? = json.valueOf("behaviour_summary")
        // summary is null when behaviour_summary is absent or unreadable, and the safe calls then
        // leave all six summary fields null.
        maxTopSpeed = summary?.valueOf("max_top_speed")
        longestIdle = summary?.valueOf("longest_idle_seconds")
        totalIdle = summary?.valueOf("total_idle_seconds")
        journeyCount = summary?.valueOf("journey_count")
        totalDistance = summary?.valueOf("total_distance")
        journeyTotalDuration = summary?.valueOf("total_journey_time_seconds")

        // Severity counts sit at the top level of the JSON, while the idling bands below are
        // nested under idling.
        accelerationBand1 = json.valueOf("total_acc_severity_1")
        accelerationBand2 = json.valueOf("total_acc_severity_2")
        accelerationBand3 = json.valueOf("total_acc_severity_3")
        accelerationBand4 = json.valueOf("total_acc_severity_4")
        accelerationBand5 = json.valueOf("total_acc_severity_5")
        decelerationBand1 = json.valueOf("total_dec_severity_1")
        decelerationBand2 = json.valueOf("total_dec_severity_2")
        decelerationBand3 = json.valueOf("total_dec_severity_3")
        decelerationBand4 = json.valueOf("total_dec_severity_4")
        decelerationBand5 = json.valueOf("total_dec_severity_5")

        val idling: JSONObject? = json.valueOf("idling")
        idlingBand1 = idling?.valueOf("band_1")
        idlingBand2 = idling?.valueOf("band_2")
        idlingBand3 = idling?.valueOf("band_3")
        idlingBand4 = idling?.valueOf("band_4")
        idlingBand5 = idling?.valueOf("band_5")
    }

    /** True when this score's vehicle is one of the group's vehicles. */
    fun belongsTo(group: VehicleGroup): Boolean {
        // A null vehicle list means no membership; after that check, vehicles is read again with
        // !!. A null vehicleId matches only a vehicle whose id equals null.
        group.vehicles ?: return false
        return group.vehicles!!.firstOrNull { it.id == vehicleId } != null
    }

    override fun toJSON(): JSONObject? {
        return null
    }

    // Reads the value for the key as T; missing keys and failures give null.
    private inline fun <reified T : Any> JSONObject.valueOf(key: String): T? {
        // An absent key returns null before any getter runs; a present key with an unexpected type
        // is left to the getters or to the catch below.
        if (!has(key)) return null
        return try {
            // Dispatch is on the erased class of T, so every List<X> reaches the List branch and
            // the element type is recovered by reflection.
            when (T::class) {
                Int::class -> getIntOrNull(key) as T?
                String::class -> getStringOrNull(key) as T?
                Boolean::class -> getBooleanOrNull(key) as T?
                Long::class -> getLongOrNull(key) as T?
                Double::class -> getDoubleOrNull(key) as T?
                List::class -> {
                    val type = object : TypeReference<T>() {}.type
                    val c: Class<*>? = if (type is ParameterizedType) {
                        // Removes a "? extends " prefix when the type argument is a wildcard, so
                        // Class.forName receives a plain class name.
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    // A type that is not parameterised throws here, and the catch returns null.
                    c!!
                    val array = getJSONArrayOrNull(key)
                    // Int and String lists are returned as toList gives them, without element
                    // conversion. Any other element class is built per element from its last
                    // constructor, and each element must be a JSONObject.
                    if (c.name.contains("Int")) {
                        array?.toList() as T?
                    } else if (c.name.contains("String")) {
                        array?.toList() as T?
                    } else {
                        array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                    }
                }
                JSONObject::class -> getJSONOrNull(key) as T?
                JSONArray::class -> getJSONArrayOrNull(key) as T?
                else -> {
                    val obj = getJSONOrNull(key)
                    // Only direct subclasses of Model are built from a nested object. Any other
                    // type gets the raw value cast with as?, so a type mismatch yields null.
                    if (T::class.java.superclass == Model::class.java && obj != null) {
                        T::class.java.constructors.last().newInstance(obj) as T?
                    } else {
                        get(key) as? T
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including a failed cast or constructor, is printed and turned into
            // null, so one bad field never stops the rest of init.
            e.printStackTrace()
            null
        }
    }

}

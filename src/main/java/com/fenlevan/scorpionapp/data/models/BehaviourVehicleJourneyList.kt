/*
 * Builds a parsed view of a JSON response from an org.json JSONObject: the constructor reads
 * "data" and "meta" from a nested "journeys" object, and "summary" and "vehicle" from the top
 * level, into four nullable fields. Each field goes through the same chain: a KClass comparison
 * against the declared type picks how the raw value is read, and reflection turns JSON values into
 * model instances. Any exception is printed and leaves only that field null, so one bad entry does
 * not stop the others from being read. toJSON does not write the fields back.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

class BehaviourVehicleJourneyList(json: JSONObject) : com.fenlevan.scorpionapp.data.interfaces.Model(json) {

    /**
     * Null when "journeys" or its "data" entry is absent, or when building any element fails;
     * otherwise holds the list built from the "data" array.
     */
    var journeys: List<BehaviourVehicleJourney>? = null
    /**
     * Read from the "meta" entry inside "journeys", not from the top level; null when either key
     * is missing or the value cannot become a Meta.
     */
    var meta: Meta? = null
    /**
     * Read from the top-level "summary" key; null when it is absent or cannot become a
     * BehaviourVehicleJourneySummary.
     */
    var summary: BehaviourVehicleJourneySummary? = null
    /**
     * Read from the top-level "vehicle" key; null when it is absent or cannot become a
     * BehaviourVehicleJourneyVehicle.
     */
    var vehicle: BehaviourVehicleJourneyVehicle? = null

    init {
        // A missing, null or non-object "journeys" gives null here, so journeys and meta below
        // fall back to null instead of the constructor throwing.
        val jsonJourneys = json.getJSONOrNull("journeys", false)
        // Checking has("data") first means a missing key gives null directly instead of going
        // through the chain and the catch.
        journeys = if (jsonJourneys != null && jsonJourneys.has("data")) {
            try {
                // The chain compares the declared field type with fixed classes. Here that type is
                // List, so the Int, String, Boolean, Long and Double tests are all false.
                val t =  if (List::class == Int::class) {
                    jsonJourneys.getIntOrNull("data")
                } else
                if (List::class == String::class) {
                    jsonJourneys.getStringOrNull("data")
                } else
                if (List::class == Boolean::class) {
                    jsonJourneys.getBooleanOrNull("data")
                } else
                if (List::class == Long::class) {
                    jsonJourneys.getLongOrNull("data")
                } else
                if (List::class == Double::class) {
                    jsonJourneys.getDoubleOrNull("data")
                } else
                if (List::class == List::class) {
                    // The anonymous TypeReference subclass keeps the element type available at run
                    // time; List::class alone has lost it to erasure.
                    val type = object : com.fenlevan.scorpionapp.data.util.TypeReference<List<BehaviourVehicleJourney>?>() {}.type
                    val kClass = if (type is ParameterizedType) {
                        // Takes the text of the first type argument and strips a "? extends "
                        // prefix, which a wildcard type shows, so the bare class name can go to
                        // Class.forName. An unknown name throws ClassNotFoundException, which is
                        // caught below.
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val array = jsonJourneys.getJSONArrayOrNull("data")
                    // If type was not a ParameterizedType, kClass is null and !! throws, and the
                    // catch turns that into a null field. A class name containing "Int" or
                    // "String" keeps the raw array values unconverted.
                    if (kClass!!.name.contains("Int")) {
                        array?.toList()
                    } else if (kClass.name.contains("String")) {
                        array?.toList()
                    } else {
                        // Each element goes to the last public constructor of the element class.
                        // If one element is rejected, the whole field becomes null, not just that
                        // element: a three-element array whose second entry fails gives journeys =
                        // null.
                        array?.toList()?.map { element -> kClass.constructors.last().newInstance(element) }
                    }
                } else
                if (List::class == JSONObject::class) {
                    jsonJourneys.getJSONOrNull("data") as List<BehaviourVehicleJourney>?
                } else
                if (List::class == JSONArray::class) {
                    jsonJourneys.getJSONArrayOrNull("data") as List<BehaviourVehicleJourney>?
                } else {
                    val jsonObject = jsonJourneys.getJSONOrNull("data")
                    var t: List<BehaviourVehicleJourney>? = null
                    if (List::class.java.superclass == com.fenlevan.scorpionapp.data.interfaces.Model::class.java && jsonObject != null) {
                        t = List::class.java.constructors.last().newInstance(jsonObject) as List<BehaviourVehicleJourney>?
                    } else {
                        val jsonElement = jsonJourneys["data"]
                        val list = jsonElement as? List<BehaviourVehicleJourney>?
                        if (list is List<*>) {
                            t = list
                        }
                    }
                    t
                }
                // The cast only checks that the result is a List or null. Element types are
                // erased, so it cannot verify that they are BehaviourVehicleJourney instances.
                t as List<BehaviourVehicleJourney>?
            } catch (e: Exception) {
                // Errors are only printed, never rethrown, so the caller gets a constructed object
                // with this field null.
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // Reads from the same nested object as journeys, so a missing "journeys" leaves both
        // fields null.
        meta = if (jsonJourneys != null && jsonJourneys.has("meta")) {
            try {
                // When Meta matches none of the tested classes, every test fails and control
                // reaches the final else branch.
                val t =  if (Meta::class == Int::class) {
                    jsonJourneys.getIntOrNull("meta")
                } else
                if (Meta::class == String::class) {
                    jsonJourneys.getStringOrNull("meta")
                } else
                if (Meta::class == Boolean::class) {
                    jsonJourneys.getBooleanOrNull("meta")
                } else
                if (Meta::class == Long::class) {
                    jsonJourneys.getLongOrNull("meta")
                } else
                if (Meta::class == Double::class) {
                    jsonJourneys.getDoubleOrNull("meta")
                } else
                if (Meta::class == List::class) {
                    val type = object : com.fenlevan.scorpionapp.data.util.TypeReference<Meta?>() {}.type
                    val kClass = if (type is ParameterizedType) {
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val array = jsonJourneys.getJSONArrayOrNull("meta")
                    if (kClass!!.name.contains("Int")) {
                        array?.toList() as Meta?
                    } else if (kClass.name.contains("String")) {
                        array?.toList() as Meta?
                    } else {
                        array?.toList()?.map { element -> kClass.constructors.last().newInstance(element) } as Meta?
                    }
                } else
                if (Meta::class == JSONObject::class) {
                    jsonJourneys.getJSONOrNull("meta") as Meta?
                } else
                if (Meta::class == JSONArray::class) {
                    jsonJourneys.getJSONArrayOrNull("meta") as Meta?
                } else {
                    // Null when the "meta" value is not a JSON object, for example a string or a
                    // number.
                    val jsonObject = jsonJourneys.getJSONOrNull("meta")
                    var t: Meta? = null
                    // Reflection is used only when Meta's direct superclass is exactly Model and
                    // the value is a JSON object. A class two levels below Model is not built this
                    // way.
                    if (Meta::class.java.superclass == com.fenlevan.scorpionapp.data.interfaces.Model::class.java && jsonObject != null) {
                        t = Meta::class.java.constructors.last().newInstance(jsonObject) as Meta?
                    } else {
                        // Otherwise the raw org.json value is kept only if it already is a Meta
                        // instance; any other value leaves t null.
                        val jsonElement = jsonJourneys["meta"]
                        val meta = jsonElement as? Meta
                        if (meta is Meta) {
                            t = meta
                        }
                    }
                    t
                }
                // Casts the Any? result of the chain back to the field type. A mismatch throws
                // ClassCastException, which is caught below.
                t as Meta?
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // summary and vehicle come from the top-level object rather than from "journeys", and go
        // through the same chain as meta.
        summary = if (json.has("summary")) {
            try {
                val t =  if (BehaviourVehicleJourneySummary::class == Int::class) {
                    json.getIntOrNull("summary")
                } else
                if (BehaviourVehicleJourneySummary::class == String::class) {
                    json.getStringOrNull("summary")
                } else
                if (BehaviourVehicleJourneySummary::class == Boolean::class) {
                    json.getBooleanOrNull("summary")
                } else
                if (BehaviourVehicleJourneySummary::class == Long::class) {
                    json.getLongOrNull("summary")
                } else
                if (BehaviourVehicleJourneySummary::class == Double::class) {
                    json.getDoubleOrNull("summary")
                } else
                if (BehaviourVehicleJourneySummary::class == List::class) {
                    val type = object : com.fenlevan.scorpionapp.data.util.TypeReference<BehaviourVehicleJourneySummary?>() {}.type
                    val kClass = if (type is ParameterizedType) {
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val array = json.getJSONArrayOrNull("summary")
                    if (kClass!!.name.contains("Int")) {
                        array?.toList() as BehaviourVehicleJourneySummary?
                    } else if (kClass.name.contains("String")) {
                        array?.toList() as BehaviourVehicleJourneySummary?
                    } else {
                        array?.toList()?.map { element -> kClass.constructors.last().newInstance(element) } as BehaviourVehicleJourneySummary?
                    }
                } else
                if (BehaviourVehicleJourneySummary::class == JSONObject::class) {
                    json.getJSONOrNull("summary") as BehaviourVehicleJourneySummary?
                } else
                if (BehaviourVehicleJourneySummary::class == JSONArray::class) {
                    json.getJSONArrayOrNull("summary") as BehaviourVehicleJourneySummary?
                } else {
                    val jsonObject = json.getJSONOrNull("summary")
                    var t: BehaviourVehicleJourneySummary? = null
                    // Same rule as for meta: built by reflection only for a direct Model subclass
                    // given a JSON object.
                    if (BehaviourVehicleJourneySummary::class.java.superclass == com.fenlevan.scorpionapp.data.interfaces.Model::class.java && jsonObject != null) {
                        t = BehaviourVehicleJourneySummary::class.java.constructors.last().newInstance(jsonObject) as BehaviourVehicleJourneySummary?
                    } else {
                        // json["summary"] cannot fail on a missing key here, because
                        // has("summary") was checked above.
                        val jsonElement = json["summary"]
                        val behaviourVehicleJourneySummary = jsonElement as? BehaviourVehicleJourneySummary
                        if (behaviourVehicleJourneySummary is BehaviourVehicleJourneySummary) {
                            t = behaviourVehicleJourneySummary
                        }
                    }
                    t
                }
                t as BehaviourVehicleJourneySummary?
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // Runs after summary is assigned, so a failure here leaves the summary already parsed.
        vehicle = if (json.has("vehicle")) {
            try {
                val t =  if (BehaviourVehicleJourneyVehicle::class == Int::class) {
                    json.getIntOrNull("vehicle")
                } else
                if (BehaviourVehicleJourneyVehicle::class == String::class) {
                    json.getStringOrNull("vehicle")
                } else
                if (BehaviourVehicleJourneyVehicle::class == Boolean::class) {
                    json.getBooleanOrNull("vehicle")
                } else
                if (BehaviourVehicleJourneyVehicle::class == Long::class) {
                    json.getLongOrNull("vehicle")
                } else
                if (BehaviourVehicleJourneyVehicle::class == Double::class) {
                    json.getDoubleOrNull("vehicle")
                } else
                if (BehaviourVehicleJourneyVehicle::class == List::class) {
                    val type = object : com.fenlevan.scorpionapp.data.util.TypeReference<BehaviourVehicleJourneyVehicle?>() {}.type
                    val kClass = if (type is ParameterizedType) {
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val array = json.getJSONArrayOrNull("vehicle")
                    if (kClass!!.name.contains("Int")) {
                        array?.toList() as BehaviourVehicleJourneyVehicle?
                    } else if (kClass.name.contains("String")) {
                        array?.toList() as BehaviourVehicleJourneyVehicle?
                    } else {
                        array?.toList()?.map { element -> kClass.constructors.last().newInstance(element) } as BehaviourVehicleJourneyVehicle?
                    }
                } else
                if (BehaviourVehicleJourneyVehicle::class == JSONObject::class) {
                    json.getJSONOrNull("vehicle") as BehaviourVehicleJourneyVehicle?
                } else
                if (BehaviourVehicleJourneyVehicle::class == JSONArray::class) {
                    json.getJSONArrayOrNull("vehicle") as BehaviourVehicleJourneyVehicle?
                } else {
                    val jsonObject = json.getJSONOrNull("vehicle")
                    var t: BehaviourVehicleJourneyVehicle? = null
                    if (BehaviourVehicleJourneyVehicle::class.java.superclass == com.fenlevan.scorpionapp.data.interfaces.Model::class.java && jsonObject != null) {
                        // newInstance passes the JSONObject as the only argument. A constructor
                        // with other parameters throws IllegalArgumentException, which is caught
                        // below, and vehicle stays null.
                        t = BehaviourVehicleJourneyVehicle::class.java.constructors.last().newInstance(jsonObject) as BehaviourVehicleJourneyVehicle?
                    } else {
                        val jsonElement = json["vehicle"]
                        // A value that is not already a BehaviourVehicleJourneyVehicle, such as a
                        // JSONArray or JSONObject.NULL, gives null.
                        val behaviourVehicleJourneyVehicle = jsonElement as? BehaviourVehicleJourneyVehicle
                        if (behaviourVehicleJourneyVehicle is BehaviourVehicleJourneyVehicle) {
                            t = behaviourVehicleJourneyVehicle
                        }
                    }
                    t
                }
                t as BehaviourVehicleJourneyVehicle?
            } catch (e: Exception) {
                // The stack trace is printed and construction still completes; vehicle is the last
                // field set.
                e.printStackTrace()
                null
            }
        } else {
            null
        }

    }

    /**
     * Always returns null, so callers cannot get this model's fields back as JSON through this
     * method and must handle a null result.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
}

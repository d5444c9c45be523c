/*
 * Builds a summary of vehicle journey behaviour from a JSONObject by passing the object to the
 * Model base class and then copying seven keys into nullable properties. The init block repeats
 * one reading block per property. Each block checks the key with has, picks a reader through a
 * when over the property's fixed Kotlin class, and casts the result to the property's type. On any
 * exception it prints the stack trace and stores null. The properties are public vars, so callers
 * may change them after construction, and toJSON returns null for this type.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

/**
 * Kotlin runs the Model constructor with the same json before this class's property initializers
 * and init block. Once the constructor returns, every property holds either its parsed value or
 * null.
 */
class BehaviourVehicleJourneySummary(json: JSONObject) : Model(json){

    /**
     * Read from the key max_top_speed. The init block reassigns all seven properties, so the zeros
     * shown here never survive construction. An absent key leaves null, not 0.
     */
    var maxTopSpeed: Int? = 0
    /**
     * Read from the key longest_idle_seconds as a Long.
     */
    var longestIdle: Long? = 0L
    /**
     * Read from the key total_idle_seconds as a Long.
     */
    var totalIdle: Long? = 0L
    /**
     * Read from the key total_journey_time_seconds as a Long.
     */
    var totalJourneyTime: Long? = 0L
    /**
     * Read from the key journey_count as an Int.
     */
    var journeyCount: Int? = 0
    /**
     * Read from the key total_distance as a Double.
     */
    var totalDistance: Double? = 0.0
    /**
     * Read from the key score as a Double.
     */
    var score: Double? = 0.0

    // Each value is read according to the field's type; a missing key or a failed read gives null.
    init {
        // The when subject is the constant Int::class, so the Int branch matches and getIntOrNull
        // supplies the value, which is then cast to Int?. Here the try encloses the has check, as
        // it does for score. The five blocks between put has outside the try. Both layouts give
        // null for a missing key and for any thrown exception.
        maxTopSpeed = try { if (json.has("max_top_speed")){ when(val kClass: KClass<*> = Int::class){
            Int::class -> json.getIntOrNull("max_top_speed")
            String::class -> json.getStringOrNull("max_top_speed")
            Boolean::class -> json.getBooleanOrNull("max_top_speed")
            Long::class -> json.getLongOrNull("max_top_speed")
            Double::class -> json.getDoubleOrNull("max_top_speed")
            // Derives an element class from a type argument and turns the JSON array stored under
            // the same key into a list.
            List::class -> {
                // typeInfo comes from an anonymous TypeReference<Int> subclass. Only when it is a
                // ParameterizedType does its first actual type argument name a class; otherwise
                // intClass stays null.
                val typeInfo = object :
                TypeReference<Int>(){}.type
                val intClass = if (typeInfo is ParameterizedType){
                 // Removing the "? extends " prefix turns a bound such as "? extends
                 // java.lang.Integer" into "java.lang.Integer" for Class.forName. A name that
                 // cannot be loaded throws ClassNotFoundException, which the outer catch turns
                 // into null.
                 val clsStr = typeInfo.actualTypeArguments.first().toString().replace("? extends ","")
                 Class.forName(clsStr)
                } else null

                // arr may be null, and each arr?. call below then yields null instead of a list.
                val arr = json.getJSONArrayOrNull("max_top_speed")
                // intClass!! throws when no class was derived, and the outer catch stores null.
                // The match is by substring, so "java.lang.Integer" contains "Int" and the list is
                // returned unconverted.
                when(intClass!!.name.contains("Int")){
                    true -> arr?.toList()
                    else -> {
                        // A class name containing "String" also returns the list unconverted. Any
                        // other class is treated as a type built from JSON objects.
                        when(intClass.name.contains("String")){
                            true -> arr?.toList()
                            else -> {
                                val lst = arr?.toList()
                                lst?.map {
                                    // Every element must be a JSONObject, and it is passed to the
                                    // last entry of the class's constructors array. A single
                                    // non-object element throws ClassCastException, which makes
                                    // the whole property null rather than a partial list.
                                    intClass.constructors.last().newInstance(it as JSONObject)
                                }
                            }
                        }
                    }
                }
            }
            // JSONObject and JSONArray targets return the nested value itself with no conversion.
            JSONObject::class -> json.getJSONOrNull("max_top_speed")
            JSONArray::class -> json.getJSONArrayOrNull("max_top_speed")
            else -> {
                // The fallback handles nested model objects. javaObjectType gives the boxed Java
                // class, and its direct superclass is compared with Model before a nested object
                // is wrapped.
                val _json = json.getJSONOrNull("max_top_speed")
                if (Int::class.javaObjectType.superclass == Model::class.java && _json != null) {
                    Int::class.javaObjectType.constructors.last().newInstance(_json)
                } else {
                    // The as? cast yields null instead of throwing when the stored value has some
                    // other runtime type.
                    json["max_top_speed"] as? Int
                }
            }
            } as Int? } else null } catch (e: Exception){ e.printStackTrace(); null }
        // The same scheme with Long::class as the when subject, so getLongOrNull supplies the
        // value. Because has is checked outside the try, a missing key skips the reader and the
        // catch entirely.
        longestIdle = if (json.has("longest_idle_seconds"))try {  when(val kClass: KClass<*> = Long::class){
            Int::class -> json.getIntOrNull("longest_idle_seconds")
            String::class -> json.getStringOrNull("longest_idle_seconds")
            Boolean::class -> json.getBooleanOrNull("longest_idle_seconds")
            Long::class -> json.getLongOrNull("longest_idle_seconds")
            Double::class -> json.getDoubleOrNull("longest_idle_seconds")
            List::class -> {
                val typeInfo = object :
                TypeReference<Long>(){}.type
                val intClass = if (typeInfo is ParameterizedType){
                 val clsStr = typeInfo.actualTypeArguments.first().toString().replace("? extends ","")
                 Class.forName(clsStr)
                } else null

                val arr = json.getJSONArrayOrNull("longest_idle_seconds")
                when(intClass!!.name.contains("Int")){
                    true -> arr?.toList()
                    else -> {
                        when(intClass.name.contains("String")){
                            true -> arr?.toList()
                            else -> {
                                val lst = arr?.toList()
                                lst?.map {
                                    intClass.constructors.last().newInstance(it as JSONObject)
                                }
                            }
                        }
                    }
                }
            }
            JSONObject::class -> json.getJSONOrNull("longest_idle_seconds")
            JSONArray::class -> json.getJSONArrayOrNull("longest_idle_seconds")
            else -> {
                val _json = json.getJSONOrNull("longest_idle_seconds")
                // The superclass test uses ==, so only a direct subclass of Model qualifies. A
                // class two levels below Model falls through to the as? cast.
                if (Long::class.javaObjectType.superclass == Model::class.java && _json != null) {
                    Long::class.javaObjectType.constructors.last().newInstance(_json)
                } else {
                    json["longest_idle_seconds"] as? Long
                }
            }
            } as Long? } catch (e: Exception){ e.printStackTrace(); null } else null
        // Long::class selects getLongOrNull for total_idle_seconds. The trailing cast to Long?
        // sits inside the try, so a ClassCastException from it is also caught and gives null.
        totalIdle = if (json.has("total_idle_seconds"))try {  when(val kClass: KClass<*> = Long::class){
            Int::class -> json.getIntOrNull("total_idle_seconds")
            String::class -> json.getStringOrNull("total_idle_seconds")
            Boolean::class -> json.getBooleanOrNull("total_idle_seconds")
            Long::class -> json.getLongOrNull("total_idle_seconds")
            Double::class -> json.getDoubleOrNull("total_idle_seconds")
            List::class -> {
                val typeInfo = object :
                TypeReference<Long>(){}.type
                val intClass = if (typeInfo is ParameterizedType){
                 val clsStr = typeInfo.actualTypeArguments.first().toString().replace("? extends ","")
                 Class.forName(clsStr)
                } else null

                val arr = json.getJSONArrayOrNull("total_idle_seconds")
                when(intClass!!.name.contains("Int")){
                    true -> arr?.toList()
                    else -> {
                        when(intClass.name.contains("String")){
                            true -> arr?.toList()
                            else -> {
                                val lst = arr?.toList()
                                lst?.map {
                                    intClass.constructors.last().newInstance(it as JSONObject)
                                }
                            }
                        }
                    }
                }
            }
            JSONObject::class -> json.getJSONOrNull("total_idle_seconds")
            JSONArray::class -> json.getJSONArrayOrNull("total_idle_seconds")
            else -> {
                val _json = json.getJSONOrNull("total_idle_seconds")
                if (Long::class.javaObjectType.superclass == Model::class.java && _json != null) {
                    Long::class.javaObjectType.constructors.last().newInstance(_json)
                } else {
                    json["total_idle_seconds"] as? Long
                }
            }
            } as Long? } catch (e: Exception){ e.printStackTrace(); null } else null
        // Long::class selects getLongOrNull for total_journey_time_seconds, with the same
        // has-outside-try layout as longestIdle.
        totalJourneyTime = if (json.has("total_journey_time_seconds"))try {  when(val kClass: KClass<*> = Long::class){
            Int::class -> json.getIntOrNull("total_journey_time_seconds")
            String::class -> json.getStringOrNull("total_journey_time_seconds")
            Boolean::class -> json.getBooleanOrNull("total_journey_time_seconds")
            Long::class -> json.getLongOrNull("total_journey_time_seconds")
            Double::class -> json.getDoubleOrNull("total_journey_time_seconds")
            List::class -> {
                val typeInfo = object :
                TypeReference<Long>(){}.type
                val intClass = if (typeInfo is ParameterizedType){
                 val clsStr = typeInfo.actualTypeArguments.first().toString().replace("? extends ","")
                 Class.forName(clsStr)
                } else null

                val arr = json.getJSONArrayOrNull("total_journey_time_seconds")
                when(intClass!!.name.contains("Int")){
                    true -> arr?.toList()
                    else -> {
                        when(intClass.name.contains("String")){
                            true -> arr?.toList()
                            else -> {
                                val lst = arr?.toList()
                                lst?.map {
                                    intClass.constructors.last().newInstance(it as JSONObject)
                                }
                            }
                        }
                    }
                }
            }
            JSONObject::class -> json.getJSONOrNull("total_journey_time_seconds")
            JSONArray::class -> json.getJSONArrayOrNull("total_journey_time_seconds")
            else -> {
                val _json = json.getJSONOrNull("total_journey_time_seconds")
                if (Long::class.javaObjectType.superclass == Model::class.java && _json != null) {
                    Long::class.javaObjectType.constructors.last().newInstance(_json)
                } else {
                    json["total_journey_time_seconds"] as? Long
                }
            }
            } as Long? } catch (e: Exception){ e.printStackTrace(); null } else null
        // Int::class selects getIntOrNull for journey_count. The value is cast to Int?, so a count
        // stays null rather than 0 when the key is absent.
        journeyCount = if (json.has("journey_count"))try {  when(val kClass: KClass<*> = Int::class){
            Int::class -> json.getIntOrNull("journey_count")
            String::class -> json.getStringOrNull("journey_count")
            Boolean::class -> json.getBooleanOrNull("journey_count")
            Long::class -> json.getLongOrNull("journey_count")
            Double::class -> json.getDoubleOrNull("journey_count")
            List::class -> {
                val typeInfo = object :
                TypeReference<Int>(){}.type
                val intClass = if (typeInfo is ParameterizedType){
                 val clsStr = typeInfo.actualTypeArguments.first().toString().replace("? extends ","")
                 Class.forName(clsStr)
                } else null

                val arr = json.getJSONArrayOrNull("journey_count")
                when(intClass!!.name.contains("Int")){
                    true -> arr?.toList()
                    else -> {
                        when(intClass.name.contains("String")){
                            true -> arr?.toList()
                            else -> {
                                val lst = arr?.toList()
                                lst?.map {
                                    intClass.constructors.last().newInstance(it as JSONObject)
                                }
                            }
                        }
                    }
                }
            }
            JSONObject::class -> json.getJSONOrNull("journey_count")
            JSONArray::class -> json.getJSONArrayOrNull("journey_count")
            else -> {
                val _json = json.getJSONOrNull("journey_count")
                if (Int::class.javaObjectType.superclass == Model::class.java && _json != null) {
                    Int::class.javaObjectType.constructors.last().newInstance(_json)
                } else {
                    json["journey_count"] as? Int
                }
            }
            } as Int? } catch (e: Exception){ e.printStackTrace(); null } else null
        // Double::class selects getDoubleOrNull for total_distance. The result is cast to Double?
        // inside the try.
        totalDistance = if (json.has("total_distance"))try {  when(val kClass: KClass<*> = Double::class){
            Int::class -> json.getIntOrNull("total_distance")
            String::class -> json.getStringOrNull("total_distance")
            Boolean::class -> json.getBooleanOrNull("total_distance")
            Long::class -> json.getLongOrNull("total_distance")
            Double::class -> json.getDoubleOrNull("total_distance")
            List::class -> {
                val typeInfo = object :
                TypeReference<Double>(){}.type
                val intClass = if (typeInfo is ParameterizedType){
                 val clsStr = typeInfo.actualTypeArguments.first().toString().replace("? extends ","")
                 Class.forName(clsStr)
                } else null

                val arr = json.getJSONArrayOrNull("total_distance")
                when(intClass!!.name.contains("Int")){
                    true -> arr?.toList()
                    else -> {
                        when(intClass.name.contains("String")){
                            true -> arr?.toList()
                            else -> {
                                val lst = arr?.toList()
                                lst?.map {
                                    intClass.constructors.last().newInstance(it as JSONObject)
                                }
                            }
                        }
                    }
                }
            }
            JSONObject::class -> json.getJSONOrNull("total_distance")
            JSONArray::class -> json.getJSONArrayOrNull("total_distance")
            else -> {
                val _json = json.getJSONOrNull("total_distance")
                if (Double::class.javaObjectType.superclass == Model::class.java && _json != null) {
                    Double::class.javaObjectType.constructors.last().newInstance(_json)
                } else {
                    json["total_distance"] as? Double
                }
            }
            } as Double? } catch (e: Exception){ e.printStackTrace(); null } else null
        // Double::class selects getDoubleOrNull for score. As with maxTopSpeed, the try encloses
        // the has check.
        score = try { if (json.has("score")){ when(val kClass: KClass<*> = Double::class){
            Int::class -> json.getIntOrNull("score")
            String::class -> json.getStringOrNull("score")
            Boolean::class -> json.getBooleanOrNull("score")
            Long::class -> json.getLongOrNull("score")
            Double::class -> json.getDoubleOrNull("score")
            List::class -> {
                val typeInfo = object :
                TypeReference<Double>(){}.type
                val intClass = if (typeInfo is ParameterizedType){
                 val clsStr = typeInfo.actualTypeArguments.first().toString().replace("? extends ","")
                 Class.forName(clsStr)
                } else null

                val arr = json.getJSONArrayOrNull("score")
                when(intClass!!.name.contains("Int")){
                    true -> arr?.toList()
                    else -> {
                        when(intClass.name.contains("String")){
                            true -> arr?.toList()
                            else -> {
                                val lst = arr?.toList()
                                lst?.map {
                                    intClass.constructors.last().newInstance(it as JSONObject)
                                }
                            }
                        }
                    }
                }
            }
            JSONObject::class -> json.getJSONOrNull("score")
            JSONArray::class -> json.getJSONArrayOrNull("score")
            else -> {
                val _json = json.getJSONOrNull("score")
                if (Double::class.javaObjectType.superclass == Model::class.java && _json != null) {
                    Double::class.javaObjectType.constructors.last().newInstance(_json)
                } else {
                    json["score"] as? Double
                }
            }
            } as Double? } else null } catch (e: Exception){ e.printStackTrace(); null }

    }

    /**
     * Always returns null here, so any caller converting this model back to JSON receives null and
     * must handle it.
     */
    override fun toJSON(): JSONObject? {
        return null
    }

}

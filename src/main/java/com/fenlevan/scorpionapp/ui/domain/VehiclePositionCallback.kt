/*
 * Turns an APIResponse into a VehiclePosition and passes it to a success callback. The response's
 * JSON body is read in two steps. First its "data" member is taken as a JSONObject, then that
 * object's "position" member is turned into a VehiclePosition. Both steps use the same
 * type-dispatching block, keyed on a fixed class, and each catches any exception, prints its stack
 * trace and yields null. The callback runs only when both steps end with a non-null position;
 * otherwise invoke returns without calling it.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.data.util.TypeReference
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

/**
 * Implementing the function type (APIResponse) -> Unit lets an instance be passed wherever a plain
 * response-handler lambda is expected, while keeping the success callback it was built with.
 */
internal class VehiclePositionCallback(val success: (VehiclePosition) -> Unit) : ((APIResponse) -> Unit) {
    override fun invoke(it: APIResponse) {
        // Read "data" as a JSONObject, picking the reader by the target type
        var data = if(it.data != null && it.data.has("data")) {
            // Any exception thrown inside this block, such as a failed cast or a reflective
            // constructor error, is caught below and turns data into null.
            try {
                // The when subject is the fixed JSONObject::class, so the JSONObject::class branch
                // is the one that matches and supplies the value.
                when (JSONObject::class) {
                    Int::class -> {
                        it.data.getIntOrNull("data") as JSONObject?
                    }
                    String::class -> {
                        it.data.getStringOrNull("data") as JSONObject?
                    }
                    Boolean::class -> {
                        it.data.getBooleanOrNull("data") as JSONObject?
                    }
                    Long::class -> {
                        it.data.getLongOrNull("data") as JSONObject?
                    }
                    Double::class -> {
                        it.data.getDoubleOrNull("data") as JSONObject?
                    }
                    List::class -> {
                        val type = object : TypeReference<JSONObject>() {}.type
                        val classType = if (type is ParameterizedType) {
                            val typeArguments = type.actualTypeArguments
                            // For a type argument written as "? extends X", removing the prefix
                            // leaves the plain class name X that Class.forName needs.
                            val afterConversion = typeArguments.first().toString().replace("? extends ", "")
                            Class.forName(afterConversion)
                        } else {
                            null
                        }!!
                        val json = it.data.getJSONArrayOrNull("data")
                        when {
                            classType.name.contains("Int") -> {
                                json?.toList() as JSONObject?
                            }
                            classType.name.contains("String") -> {
                                json?.toList() as JSONObject?
                            }
                            else -> {
                                // Each array element is passed to the last entry of the class's
                                // public constructor array to build one instance per element.
                                json?.toList()?.map { classType.constructors.last().newInstance(it) } as JSONObject?
                            }
                        } as JSONObject?
                    }
                    JSONObject::class -> {
                        // Whatever getJSONOrNull returns for "data", null included, becomes data;
                        // a null here skips the position step entirely.
                        it.data.getJSONOrNull("data")
                    }
                    JSONArray::class -> {
                        it.data.getJSONArrayOrNull("data") as JSONObject?
                    }
                    else -> {
                        val json = it.data.getJSONOrNull("data")
                        if (JSONObject::class.java.superclass == Model::class.java && json != null) {
                            JSONObject::class.java.constructors.last().newInstance(json) as JSONObject
                        } else {
                            it.data.get("data") as? JSONObject?
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        // Read "position" from it the same way as a VehiclePosition
        val position = (
            if(data != null && data.has("position")) {
                try {
                    // VehiclePosition::class matches none of the named classes in this when, so
                    // evaluation falls through to the else branch at its end.
                    when (VehiclePosition::class) {
                        Int::class -> {
                            data.getIntOrNull("position") as VehiclePosition?
                        }
                        String::class -> {
                            data.getStringOrNull("position") as VehiclePosition?
                        }
                        Boolean::class -> {
                            data.getBooleanOrNull("position") as VehiclePosition?
                        }
                        Long::class -> {
                            data.getLongOrNull("position") as VehiclePosition?
                        }
                        Double::class -> {
                            data.getDoubleOrNull("position") as VehiclePosition?
                        }
                        List::class -> {
                            val type = object : TypeReference<VehiclePosition>() {}.type
                            val classType = if (type is ParameterizedType) {
                                val typeArguments = type.actualTypeArguments
                                val afterConversion = typeArguments.first().toString().replace("? extends ", "")
                                Class.forName(afterConversion)
                            } else {
                                null
                            }!!
                            val json = data.getJSONArrayOrNull("position")
                            when {
                                classType.name.contains("Int") -> {
                                    json?.toList() as VehiclePosition?
                                }
                                classType.name.contains("String") -> {
                                    json?.toList() as VehiclePosition?
                                }
                                else -> {
                                    json?.toList()?.map { classType.constructors.last().newInstance(it) } as VehiclePosition?
                                }
                            } as VehiclePosition?
                        }
                        JSONObject::class -> {
                            data.getJSONOrNull("position") as VehiclePosition?
                        }
                        JSONArray::class -> {
                            data.getJSONArrayOrNull("position") as VehiclePosition?
                        }
                        else -> {
                            // The member is fetched as a JSONObject only for the Model constructor
                            // path just below.
                            val json = data.getJSONOrNull("position")
                            // When VehiclePosition's direct superclass is Model and the JSON
                            // object exists, the object is handed to the last public constructor.
                            // Otherwise the raw value is safe-cast, which gives null if it is not
                            // a VehiclePosition.
                            if (VehiclePosition::class.java.superclass == Model::class.java && json != null) {
                                VehiclePosition::class.java.constructors.last().newInstance(json) as VehiclePosition
                            } else {
                                // has("position") was checked above, so get does not throw here
                                // for a missing key.
                                data.get("position") as? VehiclePosition?
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A cast or constructor failure lands here, so a malformed position is logged
                    // and then treated the same as an absent one.
                    e.printStackTrace()
                    null
                }
            } else {
                // A missing "data" or "position", or any parse failure, leaves null here, and
                // success is then not called. success
                // only ever receives a non-null position.
                null
            }
        )
        if (position != null) success(position)
    }

}

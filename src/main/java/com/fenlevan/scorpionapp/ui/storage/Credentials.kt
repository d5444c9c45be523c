/*
 * Holds an email and password pair and converts it to and from a JSON string with the keys "email"
 * and "password". The string constructor reads each field through a type-dispatch block whose
 * subject is fixed to String::class, so for both fields only the String branch runs. Any exception
 * inside that block is printed and turned into null. A null from a missing key, a failed read or
 * that branch reaches a trailing !!, so both keys must be present and readable or construction
 * throws. toJSON writes the same two keys back out.
 */
package com.fenlevan.scorpionapp.ui.storage

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList

import java.lang.reflect.ParameterizedType

import org.json.JSONArray
import org.json.JSONObject

class Credentials {
    /**
     * Both constructors overwrite these empty defaults; the fields stay public vars, so callers
     * may change them after construction.
     */
    var email = ""
    var password = ""

    constructor(email: String, password: String) {
        this.email = email
        this.password = password
    }

    constructor(json: String) {
        // JSONObject throws JSONException for text that is not a JSON object, before any field is
        // read.
        val jsonObject = JSONObject(json)
        // If "email" is absent the whole expression is null and the !! below throws; for example,
        // the input {"password":"p"} fails here.
        email = (if (!jsonObject.has("email")) {
            null
        } else {
            try {
                run {
                    // String::class equals only the String::class case. The Int, Boolean, Long,
                    // Double, List, JSONObject and JSONArray cases never match, and the else case
                    // is never reached.
                    when (String::class) {
                        Int::class -> {
                            jsonObject.getIntOrNull("email")
                        }

                        String::class -> {
                            jsonObject.getStringOrNull("email")
                        }

                        Boolean::class -> {
                            jsonObject.getBooleanOrNull("email")
                        }

                        Long::class -> {
                            jsonObject.getLongOrNull("email")
                        }

                        Double::class -> {
                            jsonObject.getDoubleOrNull("email")
                        }

                        List::class -> {
                            val typeReference =
                                object : TypeReference<String>() {}
                            val type = typeReference.type
                            val genericArgument =
                                if (type is ParameterizedType) {
                                    val types = type.actualTypeArguments
                                    Class.forName(types.first().toString().replace("? extends ", ""))
                                } else {
                                    null
                                }!!

                            val jsonArray =
                                jsonObject.getJSONArrayOrNull("email")
                            when {
                                genericArgument.name.contains("Int") -> jsonArray?.toList()
                                genericArgument.name.contains("String") -> jsonArray?.toList()
                                else -> jsonArray?.toList()?.map {
                                    val constructor = genericArgument.constructors
                                    constructor.last().newInstance(
                                        it
                                    )
                                }
                            }
                        }

                        JSONObject::class -> {
                            jsonObject.getJSONOrNull("email")
                        }

                        JSONArray::class -> {
                            jsonObject.getJSONArrayOrNull("email")
                        }

                        else -> {
                            val json =
                                jsonObject.getJSONOrNull("email")
                            if (String::class.java.superclass == Model::class.java && json != null) {
                                String::class.java.constructors.last()
                                    .newInstance(
                                        json
                                    )
                            } else {
                                jsonObject.get("email") as? String
                            }
                        }
                    }
                } as String?
            } catch (e: Exception) {
                // The failure is printed and swallowed here, so it surfaces only as the
                // NullPointerException from the !! that follows.
                e.printStackTrace()
                null
            }
        })!!
        // Reads password by the same steps as email, with only the key changed. The List case sits
        // after the JSON cases here, which changes nothing because only the String case can match.
        password = (if (!jsonObject.has("password")) {
            null
        } else {
            try {
                run {
                    when (String::class) {
                        Int::class -> {
                            jsonObject.getIntOrNull("password")
                        }

                        String::class -> {
                            jsonObject.getStringOrNull("password")
                        }

                        Boolean::class -> {
                            jsonObject.getBooleanOrNull("password")
                        }

                        Long::class -> {
                            jsonObject.getLongOrNull("password")
                        }

                        Double::class -> {
                            jsonObject.getDoubleOrNull("password")
                        }

                        JSONObject::class -> {
                            jsonObject.getJSONOrNull("password")
                        }

                        JSONArray::class -> {
                            jsonObject.getJSONArrayOrNull("password")
                        }

                        List::class -> {
                            val typeReference =
                                object : TypeReference<String>() {}
                            val type = typeReference.type
                            val genericArgument =
                                if (type is ParameterizedType) {
                                    val types = type.actualTypeArguments
                                    Class.forName(types.first().toString().replace("? extends ", ""))
                                } else {
                                    null
                                }!!

                            val jsonArray =
                                jsonObject.getJSONArrayOrNull("password")
                            when {
                                genericArgument.name.contains("Int") -> jsonArray?.toList()
                                genericArgument.name.contains("String") -> jsonArray?.toList()
                                else -> jsonArray?.toList()?.map {
                                    val constructor = genericArgument.constructors
                                    constructor.last().newInstance(
                                        it
                                    )
                                }
                            }
                        }

                        else -> {
                            val json =
                                jsonObject.getJSONOrNull("password")
                            if (String::class.java.superclass == Model::class.java && json != null) {
                                String::class.java.constructors.last()
                                    .newInstance(
                                        json
                                    )
                            } else {
                                jsonObject.get("password") as? String
                            }
                        }
                    }
                } as String?
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        })!!
    }

    /**
     * Puts the current values under the same two keys the string constructor reads. Its output can
     * be parsed back as long as neither value is lost in the encoding.
     */
    fun toJSON(): String {
        val jsonObject = jsonOf(
                "email" to this.email,
                "password" to this.password
        )

        return jsonObject.toString()
    }
}

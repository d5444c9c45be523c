/*
 * Turns an API response into a Driver and hands it to the success function given at construction.
 * invoke works in two steps: it reads the "data" member of the response JSON, then reads "driver"
 * from that member. Each step runs a chain of class comparisons fixed at compile time, wrapped so
 * that any exception yields null. A missing body, a missing key or a failed conversion leaves the
 * driver null, and the final unwrap then throws out of invoke instead of calling success.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Driver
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
 * Implementing the function type lets an instance be passed wherever a callback taking an
 * APIResponse is expected.
 */
class UpdateUserResponseHandler(val success: (Driver) -> Unit) : (APIResponse) -> Unit {
    override fun invoke(response: APIResponse) {
        val data: JSONObject? = response.data
        val responseData: Any?
        // Reads the "data" value according to its expected type
        responseData = if (data != null && data.has("data")) {
            try {
                // JSONObject::class equals itself and none of Int, String, Boolean, Long, Double
                // or List, so this chain always ends in the getJSONOrNull call under the
                // JSONObject test; the other branches never run.
                if (JSONObject::class == Int::class) {
                    data?.getIntOrNull("data")
                } else if (JSONObject::class == String::class) {
                    data?.getStringOrNull("data")
                } else if (JSONObject::class == Boolean::class) {
                    data?.getBooleanOrNull("data")
                } else if (JSONObject::class == Long::class) {
                    data?.getLongOrNull("data")
                } else if (JSONObject::class == Double::class) {
                    data?.getDoubleOrNull("data")
                } else if (JSONObject::class == List::class) {
                    val typeReference = object : TypeReference<JSONObject>() {}.type
                    val type: Class<*>? = if (typeReference is ParameterizedType) {
                        val typeArguments = typeReference.getActualTypeArguments();
                        Class.forName(typeArguments[0].toString().replace("? extends ",""))
                    } else
                        null
                    val listJsonArray = data?.getJSONArrayOrNull("data")
                    if (type!!.getName().contains("Int"))
                        listJsonArray?.toList<Int>()
                    else if (type.getName().contains("String"))
                        listJsonArray?.toList<String>()
                    else
                        listJsonArray?.toList<JSONObject>()?.map { type.constructors.last().newInstance(it) }
                } else {
                    if (JSONObject::class == JSONObject::class) {
                        data?.getJSONOrNull("data")
                    } else if (JSONObject::class == JSONArray::class) {
                        data?.getJSONArrayOrNull("data")
                    } else {
                        val json = data?.getJSONOrNull("data")
                        if (JSONObject::class.java.superclass == Model::class.java && json != null)
                            JSONObject::class.java.constructors.last().newInstance(json) as
                                JSONObject
                        else
                            data?.get("data") as? JSONObject
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            // Reached when the response has no body or the body lacks a "data" key.
            null
        }
        // Stays null unless responseData is a JSONObject containing "driver"; every access goes
        // through a safe cast because responseData is typed Any?.
        val driver: Driver?
        // Reads the "driver" value according to its expected type
        driver = if ((responseData as? JSONObject)?.has("driver") == true)
        {
            try {
                // Unlike the data chain, these tests depend on what Driver is; the comparisons are
                // constant, so one branch is taken on every call.
                if (Driver::class == Int::class) {
                    (responseData as? JSONObject)?.getIntOrNull("driver") as Driver?
                } else if (Driver::class == String::class) {
                    (responseData as? JSONObject)?.getStringOrNull("driver") as Driver?
                } else if (Driver::class == Boolean::class) {
                    (responseData as? JSONObject)?.getBooleanOrNull("driver") as Driver?
                } else if (Driver::class == Long::class) {
                    (responseData as? JSONObject)?.getLongOrNull("driver") as Driver?
                } else if (Driver::class == Double::class) {
                    (responseData as? JSONObject)?.getDoubleOrNull("driver") as Driver?
                } else if (Driver::class == List::class) {
                    // An anonymous subclass fixes Driver as the type argument whose runtime type
                    // the list branch inspects.
                    val typeReference = object : TypeReference<Driver>() {}.type
                    val type: Class<*>? = if (typeReference is ParameterizedType) {
                        val typeArguments = typeReference.getActualTypeArguments();
                        Class.forName(typeArguments[0].toString().replace("? extends ",""))
                    } else
                        null
                    val listJsonArray = (responseData as? JSONObject)?.getJSONArrayOrNull("driver")
                    // Class names containing "Int" give an Int list and those containing "String"
                    // a String list. Any other class builds one instance per JSON object through
                    // its last public constructor.
                    if (type!!.getName().contains("Int"))
                        listJsonArray?.toList<Int>() as Driver?
                    else if (type.getName().contains("String"))
                        listJsonArray?.toList<String>() as Driver?
                    else
                        listJsonArray?.toList<JSONObject>()?.map { type.constructors.last().newInstance(it) } as Driver?
                } else {
                    if (Driver::class == JSONObject::class) {
                        (responseData as? JSONObject)?.getJSONOrNull("driver") as Driver?
                    } else if (Driver::class == JSONArray::class) {
                        (responseData as? JSONObject)?.getJSONArrayOrNull("driver") as Driver?
                    } else {
                        val json = (responseData as? JSONObject)?.getJSONOrNull("driver")
                        // Only a class whose direct superclass is Model is built from the nested
                        // JSON; otherwise the raw "driver" value is cast, yielding null when it is
                        // not a Driver.
                        if (Driver::class.java.superclass == Model::class.java && json != null)
                            Driver::class.java.constructors.last().newInstance(json) as  Driver
                        else
                            (responseData as? JSONObject)?.get("driver") as? Driver
                    }
                }
            }catch (e:Exception){
                // Exceptions here are printed and leave driver null.
                e.printStackTrace()
                null
            }
        }
        else
            null
        // This unwrap sits outside every try, so a null driver throws a NullPointerException to
        // whoever invoked the handler and success is never reached.
        success(driver!!)
    }

}

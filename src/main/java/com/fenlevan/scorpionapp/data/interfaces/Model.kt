/*
 * Base for JSON-backed models, with reflective helpers that build models from a JSON object or
 * array and write a list of models back into a JSONArray.
 */
package com.fenlevan.scorpionapp.data.interfaces

import org.json.JSONArray
import org.json.JSONObject

abstract class Model(json: JSONObject){
    fun toJSONString(): String?{
        val json = this.toJSON()
        return json?.toString()
    }
    abstract fun toJSON(): JSONObject?
}

// Instantiates T through its last public constructor, which takes the JSON object
inline fun<reified T:Model> JSONObject.deserialize(): T{
    val model = T::class.java.constructors.last().newInstance(this)
    return model as T
}

inline fun<reified T:Model> JSONArray.deserialize(): List<T> {
    // Any exception while building an element discards every element and yields an empty list,
    // after printing the stack trace.
    return try{
        (0 until this.length()).map {
            val model = T::class.java.constructors.last().newInstance(this.getJSONObject(it))
            return@map model as T
        }
    }catch(e:Exception){
        e.printStackTrace()
        arrayListOf()
    }
}
fun<T:Model> List<T>.toJSONArray(): JSONArray {
    val array = JSONArray()
    // An exception stops the loop, but elements put before it stay in the returned array.
    try{
        this.forEach {
            array.put(it.toJSON())
        }
    }catch(e:Exception){
        e.printStackTrace()
    }

    return array
}

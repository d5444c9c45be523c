/*
 * Builds an address model from a JSON object by reading its "formatted" field into address. The
 * reader is a type-dispatching block set to String: the when subject is String::class, so the
 * string getter supplies the value. A missing key or any exception leaves address null, and toJSON
 * returns null, so toJSONString also gives null.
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

class Address(json: JSONObject): Model(json){
    var address: String? = null
    init{
        // Reads the field with the getter that matches its declared type; null on failure
        this.address = json.has("formatted").let{ if(it) {(try{
            // With the subject fixed at String::class the String branch matches, so {"formatted":
            // "x"} gives "x".
            when(String::class as KClass<*>){
                Int::class ->json.getIntOrNull("formatted")
                String::class ->json.getStringOrNull("formatted")
                Boolean::class -> json.getBooleanOrNull("formatted")
                Long::class -> json.getLongOrNull("formatted")
                Double::class -> json.getDoubleOrNull("formatted")
                // For list types the element class comes from the TypeReference's first type
                // argument, with any "? extends " wildcard prefix removed before Class.forName.
                List::class -> run {
                    val field = object : TypeReference<String>() {}.type
                    val modelClass = if(field is ParameterizedType){
                        Class.forName(field.actualTypeArguments.first().toString().replace("? extends ", ""))
                    }else{null}!!
                    val array = json.getJSONArrayOrNull("formatted")
                    // Int and String element classes keep the converted items as they are; any
                    // other class has each item passed to its last constructor.
                    if(modelClass.name.contains("Int")){
                        array?.toList()
                    }else if(modelClass.name.contains("String")){
                        array?.toList()
                    }else {
                        array?.toList()?.map {
                            modelClass.constructors.last().newInstance(it)
                        }
                    }
                }
                JSONObject::class -> json.getJSONOrNull("formatted")
                JSONArray::class -> json.getJSONArrayOrNull("formatted")
                else -> {
                    // A JSON object value is handed to the constructor of a Model subclass;
                    // otherwise the raw value is cast, giving null on a type mismatch.
                    val jsonVal = json.getJSONOrNull("formatted")
                    if(String::class.java.superclass == Model::class.java && jsonVal != null){
                        String::class.java.constructors.last().newInstance(jsonVal)
                    }else{
                        json.get("formatted") as? String
                    }
                }
            }
        }catch(e:Exception){e.printStackTrace(); null}) as String? } else {null} }
    }

    /**
     * Returns null, so this model is not written back to JSON.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
}

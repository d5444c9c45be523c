/*
 * Builds a string-to-string map from every key of a JSON object, after handing the object to the
 * Model base constructor. The init block starts from a mutable copy of the empty timezones map. It
 * reads each key's value through getStringOrNull, stores it under the same key, and then replaces
 * timezones with the filled map. A lookup that throws is printed and leaves the value null, and a
 * null value stops construction at the non-null assertion. toJSON gives no JSON for this model.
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
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

class Timezones(json: JSONObject) : Model(json) {
    /**
     * Starts empty and is reassigned once, at the end of init, to the map built from the JSON
     * keys.
     */
    var timezones: Map<String, String> = HashMap()

    init {
        // Entries go into this mutable copy, and timezones is left untouched until the final
        // assignment.
        val map = this@Timezones.timezones.toMutableMap()

        for (key in json.keys()) {
            var value: String? = null
            // keys() yields only keys the object holds, so this check passes for every key in the
            // loop.
            if (json.has(key)) {
                try {
                    // Every value is read through the generic lookup with String as the target type
                    when (String::class) {
                        Boolean::class -> value = json.getBooleanOrNull(key) as String?
                        Int::class -> value = json.getIntOrNull(key) as String?
                        Long::class -> value = json.getLongOrNull(key) as String?
                        Double::class -> value = json.getDoubleOrNull(key) as String?
                        String::class -> value = json.getStringOrNull(key)
                        List::class -> {
                            val type: Type = object : TypeReference<String>() {}.type
                            val clazz: Class<*>?
                            if(type is ParameterizedType){
                                val typeArguments = type.actualTypeArguments
                                clazz = Class.forName(typeArguments.first().toString().replace("? extends ", ""))
                            }else{
                                clazz = null
                            }
                            val jsonArray = json.getJSONArrayOrNull(key)
                            if(clazz!!.name.contains("Int")){
                                value = jsonArray?.toList() as String?
                            }else if(clazz.name.contains("String")){
                                value = jsonArray?.toList() as String?
                            }else{
                                val list = jsonArray?.toList()
                                val _list: MutableList<Any>?
                                if (list != null) {
                                    _list = ArrayList(list.size)
                                    for (item in list) {
                                        _list.add(clazz!!.constructors.last().newInstance(item as JSONObject))
                                    }
                                } else {
                                    _list = null
                                }
                                value = _list as String?
                            }
                        }
                        JSONObject::class -> value = json.getJSONOrNull(key) as String?
                        JSONArray::class -> value = json.getJSONArrayOrNull(key) as String?
                        else -> {
                            val jsonObject = json.getJSONOrNull(key)
                            if (String::class.java.superclass == Model::class.java && jsonObject != null) {
                                value = String::class.java.constructors.last().newInstance(jsonObject) as String?
                            } else {
                                value = json.get(key) as? String
                            }
                        }
                    }
                }catch (e: Exception){
                    // The exception is printed and swallowed, which leaves value null for the
                    // assertion below.
                    e.printStackTrace()
                }
            }
            // This runs outside the try, so when value is still null, for example after a caught
            // exception, the !! throws NullPointerException and the constructor fails rather than
            // storing a null entry.
            map[key] = value!!
        }

        // The finished map replaces the field in a single assignment.
        this.timezones = map
    }

    /**
     * Returns null, so this model produces no JSON form of its map.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
}

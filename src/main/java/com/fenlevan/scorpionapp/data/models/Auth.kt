/*
 * Builds an auth model from a JSON object by reading its "token" field into token. The same
 * type-dispatching reader is used with String as the target type, so the string getter supplies
 * the value. A missing key or any exception leaves token null, and toJSON returns null.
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

class Auth(json: JSONObject): Model(json){
    var token: String? = null
    init{
        // Reads the field with the getter that matches its declared type; null on failure
        this.token = json.has("token").let{ if(it) {(try{
            // Because the subject is String::class, getStringOrNull is the getter used; {"token":
            // "x"} gives "x".
            when(String::class as KClass<*>){
                Int::class ->json.getIntOrNull("token")
                String::class ->json.getStringOrNull("token")
                Boolean::class -> json.getBooleanOrNull("token")
                Long::class -> json.getLongOrNull("token")
                Double::class -> json.getDoubleOrNull("token")
                // A list target reads its element class from the TypeReference's first type
                // argument after stripping the "? extends " prefix.
                List::class -> run {
                    val field = object : TypeReference<String>() {}.type
                    val modelClass = if(field is ParameterizedType){
                        Class.forName(field.actualTypeArguments.first().toString().replace("? extends ", ""))
                    }else{null}!!
                    val array = json.getJSONArrayOrNull("token")
                    // Int and String elements keep the items from toList(); other classes are
                    // built one item at a time through their last constructor.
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
                JSONObject::class -> json.getJSONOrNull("token")
                JSONArray::class -> json.getJSONArrayOrNull("token")
                else -> {
                    // When the field holds a JSON object and the target extends Model, that object
                    // feeds the model's constructor; otherwise the raw value is cast, or null.
                    val jsonVal = json.getJSONOrNull("token")
                    if(String::class.java.superclass == Model::class.java && jsonVal != null){
                        String::class.java.constructors.last().newInstance(jsonVal)
                    }else{
                        json.get("token") as? String
                    }
                }
            }
        }catch(e:Exception){e.printStackTrace(); null}) as String? } else {null} }
    }

    /**
     * Returns null, so toJSONString on this model also gives null.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
}

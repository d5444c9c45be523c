/*
 * Builds an installer unit record from a JSONObject by filling three nullable fields in the init
 * block. Each field has its own key: unitId feeds id, type feeds type, and inUse feeds inUse. A
 * missing key, or any exception while reading one, leaves only that field null, so a partial
 * object still gets built. The same JSONObject is first handed to the Model superclass
 * constructor, before the init block runs.
 */
package com.fenlevan.scorpionapp.data.models.installer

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

class InstallerUnit(json: JSONObject): Model(json) {
    /**
     * Filled from the key unitId, not id; stays null when that key is absent or cannot be read.
     */
    var id: Int? = null 
    var type: String? = null 
    /**
     * Held as Int, so its value is whatever getIntOrNull returns for the inUse key.
     */
    var inUse: Int? = null 

            /**
             * Runs after the three property initializers above, so each null default is replaced
             * here in order: id, then type, then inUse. Each read has its own try, so a failure on
             * one key does not stop the next.
             */
            init {
                // has() is checked first, so an absent unitId gives null without touching the try.
                // Because the declared type is Int, the first test of the chain already matches,
                // and the value comes from json.getIntOrNull("unitId"); any exception is printed
                // and becomes null.
                id = if(!json.has("unitId")) null else try{ if (Int::class == Int::class) json.getIntOrNull("unitId") else  if (Int::class == String::class) json.getStringOrNull("unitId") as Int? else if (Int::class == Boolean::class) json.getBooleanOrNull("unitId") as Int? else if (Int::class == Long::class) json.getLongOrNull("unitId") as Int? else if (Int::class == Double::class) json.getDoubleOrNull("unitId") as Int? else if(Int::class == List::class){ (object: TypeReference<Int>(){}).type.let { val clazz = (it as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }!!;  json.getJSONArrayOrNull("unitId").let { if (clazz.name.contains("Int")) it?.toList<Int>() as Int?  else if (clazz.name.contains("String")) it?.toList<String>() as Int?  else it?.toList<JSONObject>()?.map { it2 -> clazz.constructors.last().newInstance(it2) } as Int? } } } else if (Int::class == JSONObject::class) json.getJSONOrNull("unitId") as Int? else if (Int::class == JSONArray::class) json.getJSONArrayOrNull("unitId") as Int? else json.getJSONOrNull("unitId").let { var toReturn: Int? = null; toReturn = if (Int::class.java.superclass == Model::class.java && it != null) Int::class.java.constructors.last().newInstance(it) as? Int else json.get("unitId") as? Int; toReturn } } catch(e: Exception){ e.printStackTrace(); null } 
            
                // With String as the declared type, the first test is false and the second
                // matches. The value therefore comes from json.getStringOrNull("type"), and an
                // exception again gives null.
                type = if(!json.has("type")) null else try{ if (String::class == Int::class) json.getIntOrNull("type") as String? else  if (String::class == String::class) json.getStringOrNull("type") else if (String::class == Boolean::class) json.getBooleanOrNull("type") as String? else if (String::class == Long::class) json.getLongOrNull("type") as String? else if (String::class == Double::class) json.getDoubleOrNull("type") as String? else if(String::class == List::class){ (object: TypeReference<String>(){}).type.let { val clazz = (it as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }!!;  json.getJSONArrayOrNull("type").let { if (clazz.name.contains("Int")) it?.toList<Int>() as String?  else if (clazz.name.contains("String")) it?.toList<String>() as String?  else it?.toList<JSONObject>()?.map { it2 -> clazz.constructors.last().newInstance(it2) } as String? } } } else if (String::class == JSONObject::class) json.getJSONOrNull("type") as String? else if (String::class == JSONArray::class) json.getJSONArrayOrNull("type") as String? else json.getJSONOrNull("type").let { var toReturn: String? = null; toReturn = if (String::class.java.superclass == Model::class.java && it != null) String::class.java.constructors.last().newInstance(it) as? String else json.get("type") as? String; toReturn } } catch(e: Exception){ e.printStackTrace(); null } 
            
                // The branches here come in a different order than for unitId, but the Int check
                // still comes first and matches, so inUse is read with json.getIntOrNull("inUse").
                inUse = if(!json.has("inUse")) null else try{ if (Int::class == Int::class) json.getIntOrNull("inUse") else  if (Int::class == String::class) json.getStringOrNull("inUse") as Int? else if (Int::class == Boolean::class) json.getBooleanOrNull("inUse") as Int? else if (Int::class == Long::class) json.getLongOrNull("inUse") as Int? else if (Int::class == Double::class) json.getDoubleOrNull("inUse") as Int? else if (Int::class == JSONObject::class) json.getJSONOrNull("inUse") as Int? else if (Int::class == JSONArray::class) json.getJSONArrayOrNull("inUse") as Int? else if(Int::class == List::class){ (object: TypeReference<Int>(){}).type.let { val clazz = (it as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }!!;  json.getJSONArrayOrNull("inUse").let { if (clazz.name.contains("Int")) it?.toList<Int>() as Int?  else if (clazz.name.contains("String")) it?.toList<String>() as Int?  else it?.toList<JSONObject>()?.map { it2 -> clazz.constructors.last().newInstance(it2) } as Int? } } } else json.getJSONOrNull("inUse").let { var toReturn: Int? = null; toReturn = if (Int::class.java.superclass == Model::class.java && it != null) Int::class.java.constructors.last().newInstance(it) as? Int else json.get("inUse") as? Int; toReturn } } catch(e: Exception){ e.printStackTrace(); null } 
            
    }
    
    /**
     * Returns null rather than a JSONObject, so callers must handle the nullable result for this
     * model.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
    
}

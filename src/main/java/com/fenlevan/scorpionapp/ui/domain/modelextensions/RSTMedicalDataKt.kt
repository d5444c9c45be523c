/*
 * Converts the medical data record to and from a flat JSON string whose keys are the names of the
 * Properties constants. toJSON writes allergies, medications, other, phone and both names as they
 * are, and writes the blood and diabetic types by their enum constant names. fromJSON parses the
 * string and assigns the fields in a fixed order. Six keys each go through a has-check and a
 * String lookup wrapped in try/catch. The two enum strings are then mapped back through
 * case-insensitive helpers, and the names are read directly. A missing or unreadable value becomes
 * null for text fields and unknown or notDiabetic for the enums, so the enum values written by
 * toJSON read back unchanged.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.dallarix.realsafetechnology.RSTMedicalData
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the object with jsonOf from eight key/value pairs and returns its toString form. The keys
 * come from Properties, so renaming a constant changes the stored key, and fromJSON would no
 * longer find data written under the old name.
 */
fun RSTMedicalData.toJSON(): String {
    // Enums are written by constant name, e.g. RSTDiabeticType.notDiabetic becomes the string
    // "notDiabetic". That is the form RSTDiabeticTypeFromString matches when reading back.
    val jsonObject = jsonOf(
        Properties.ALLERGIES.name to allergies,
        Properties.MEDICATIONS.name to medications,
        Properties.OTHER.name to other,
        Properties.BLOODTYPE.name to bloodType.name,
        Properties.DIABETIC.name to diabetic.name,
        Properties.PHONE.name to phoneNumber,
        Properties.FIRSTNAME.name to firstName,
        Properties.LASTNAME.name to lastName
    ).toString()
    return jsonObject
}

// Each field is read through the generic typed JSON lookup, specialised for String.
fun RSTMedicalData.fromJSON(jsonString: String?){
    // A null or empty string returns before anything is assigned, so every field keeps its current
    // value. Any other input replaces all eight fields.
    if (jsonString.isNullOrEmpty()) return
    // The org.json JSONObject constructor throws JSONException on text that is not a JSON object.
    // It is not caught here, so a malformed string reaches the caller before any field has been
    // changed.
    val jsonObject = JSONObject(jsonString)
    // An absent key sets the field to null rather than leaving its previous value. The same rule
    // repeats for each of the next five keys.
    allergies = if (jsonObject.has(Properties.ALLERGIES.name)) {
        try {
            // The target type is fixed to String::class, so the when below takes its String
            // branch. The getStringOrNull result is kept only if it is a String; otherwise as?
            // gives null.
            val clazz: KClass<*> = String::class
            when (clazz){
                Int::class -> jsonObject.getIntOrNull(Properties.ALLERGIES.name) as String?
                String::class -> jsonObject.getStringOrNull(Properties.ALLERGIES.name) as? String
                Boolean::class -> jsonObject.getBooleanOrNull(Properties.ALLERGIES.name) as String?
                Long::class -> jsonObject.getLongOrNull(Properties.ALLERGIES.name) as String?
                Double::class -> jsonObject.getDoubleOrNull(Properties.ALLERGIES.name) as String?
                List::class -> {
                    val type = object : TypeReference<String>() {}.type
                    val internalType = (type as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }
                    val clazz = internalType!!
                    val json = jsonObject.getJSONArrayOrNull(Properties.ALLERGIES.name)
                    when {
                        clazz.name.contains("Int") -> json?.toList<String>()
                        clazz.name.contains("String") -> json?.toList<String>()
                        else -> json?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                    } as String?
                }
                JSONObject::class -> jsonObject.getJSONOrNull(Properties.ALLERGIES.name) as String?
                JSONArray::class -> jsonObject.getJSONArrayOrNull(Properties.ALLERGIES.name) as String?
                else -> {
                    val jsonObjectAllergies = jsonObject.getJSONOrNull(Properties.ALLERGIES.name)
                    val isAncestor = clazz.java.superclass == Model::class.java
                    when {
                        isAncestor && jsonObjectAllergies != null -> clazz.java.constructors.last().newInstance(jsonObjectAllergies) as String?
                        else -> jsonObject[Properties.ALLERGIES.name] as? String
                    }
                }
            }
        } catch (ex: Exception){
            // Any exception inside the lookup is printed and the field becomes null, so one bad
            // value does not stop the remaining assignments.
            ex.printStackTrace()
            null
        }
    } else null
    // Same lookup as for allergies, keyed by MEDICATIONS. An absent key, a value that is not a
    // String or a thrown exception all leave medications null.
    medications = if (jsonObject.has(Properties.MEDICATIONS.name)) {
        try {
            val clazz: KClass<*> = String::class
            when (clazz){
                Int::class -> jsonObject.getIntOrNull(Properties.MEDICATIONS.name) as String?
                String::class -> jsonObject.getStringOrNull(Properties.MEDICATIONS.name) as? String
                Boolean::class -> jsonObject.getBooleanOrNull(Properties.MEDICATIONS.name) as String?
                Long::class -> jsonObject.getLongOrNull(Properties.MEDICATIONS.name) as String?
                Double::class -> jsonObject.getDoubleOrNull(Properties.MEDICATIONS.name) as String?
                List::class -> {
                    val type = object : TypeReference<String>() {}.type
                    val internalType = (type as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }
                    val clazz = internalType!!
                    val json = jsonObject.getJSONArrayOrNull(Properties.MEDICATIONS.name)
                    when {
                        clazz.name.contains("Int") -> json?.toList<String>()
                        clazz.name.contains("String") -> json?.toList<String>()
                        else -> json?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                    } as String?
                }
                JSONObject::class -> jsonObject.getJSONOrNull(Properties.MEDICATIONS.name) as String?
                JSONArray::class -> jsonObject.getJSONArrayOrNull(Properties.MEDICATIONS.name) as String?
                else -> {
                    val jsonObjectAllergies = jsonObject.getJSONOrNull(Properties.MEDICATIONS.name)
                    val isAncestor = clazz.java.superclass == Model::class.java
                    when {
                        isAncestor && jsonObjectAllergies != null -> clazz.java.constructors.last().newInstance(jsonObjectAllergies) as String?
                        else -> jsonObject[Properties.MEDICATIONS.name] as? String
                    }
                }
            }
        } catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    } else null
    // Reads the OTHER key the same way. Absent, non-string or failing lookups all leave other as
    // null.
    other = if (jsonObject.has(Properties.OTHER.name)) {
        try {
            val clazz: KClass<*> = String::class
            when (clazz){
                Int::class -> jsonObject.getIntOrNull(Properties.OTHER.name) as String?
                String::class -> jsonObject.getStringOrNull(Properties.OTHER.name) as? String
                Boolean::class -> jsonObject.getBooleanOrNull(Properties.OTHER.name) as String?
                Long::class -> jsonObject.getLongOrNull(Properties.OTHER.name) as String?
                Double::class -> jsonObject.getDoubleOrNull(Properties.OTHER.name) as String?
                List::class -> {
                    val type = object : TypeReference<String>() {}.type
                    val internalType = (type as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }
                    val clazz = internalType!!
                    val json = jsonObject.getJSONArrayOrNull(Properties.OTHER.name)
                    when {
                        clazz.name.contains("Int") -> json?.toList<String>()
                        clazz.name.contains("String") -> json?.toList<String>()
                        else -> json?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                    } as String?
                }
                JSONObject::class -> jsonObject.getJSONOrNull(Properties.OTHER.name) as String?
                JSONArray::class -> jsonObject.getJSONArrayOrNull(Properties.OTHER.name) as String?
                else -> {
                    val jsonObjectAllergies = jsonObject.getJSONOrNull(Properties.OTHER.name)
                    val isAncestor = clazz.java.superclass == Model::class.java
                    when {
                        isAncestor && jsonObjectAllergies != null -> clazz.java.constructors.last().newInstance(jsonObjectAllergies) as String?
                        else -> jsonObject[Properties.OTHER.name] as? String
                    }
                }
            }
        } catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    } else null
    // The blood type is first read as a nullable string and only converted to the enum afterwards.
    // A missing key and a failed lookup therefore both reach the converter as null.
    val bloodTypeString = if (jsonObject.has(Properties.BLOODTYPE.name)) {
        try {
            val clazz: KClass<*> = String::class
            when (clazz){
                Int::class -> jsonObject.getIntOrNull(Properties.BLOODTYPE.name) as String?
                String::class -> jsonObject.getStringOrNull(Properties.BLOODTYPE.name) as? String
                Boolean::class -> jsonObject.getBooleanOrNull(Properties.BLOODTYPE.name) as String?
                Long::class -> jsonObject.getLongOrNull(Properties.BLOODTYPE.name) as String?
                Double::class -> jsonObject.getDoubleOrNull(Properties.BLOODTYPE.name) as String?
                List::class -> {
                    val type = object : TypeReference<String>() {}.type
                    val internalType = (type as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }
                    val clazz = internalType!!
                    val json = jsonObject.getJSONArrayOrNull(Properties.BLOODTYPE.name)
                    when {
                        clazz.name.contains("Int") -> json?.toList<String>()
                        clazz.name.contains("String") -> json?.toList<String>()
                        else -> json?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                    } as String?
                }
                JSONObject::class -> jsonObject.getJSONOrNull(Properties.BLOODTYPE.name) as String?
                JSONArray::class -> jsonObject.getJSONArrayOrNull(Properties.BLOODTYPE.name) as String?
                else -> {
                    val jsonObjectAllergies = jsonObject.getJSONOrNull(Properties.BLOODTYPE.name)
                    val isAncestor = clazz.java.superclass == Model::class.java
                    when {
                        isAncestor && jsonObjectAllergies != null -> clazz.java.constructors.last().newInstance(jsonObjectAllergies) as String?
                        else -> jsonObject[Properties.BLOODTYPE.name] as? String
                    }
                }
            }
        } catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    } else null

    // Example: a stored "UNKNOWN" matches RSTBloodType.unknown ignoring case. Null, blank or an
    // unmatched name also yields unknown.
    bloodType = RSTBloodTypeFromString(bloodTypeString)
    // Read like the blood type: the raw string is extracted here and converted in the next
    // assignment.
    val diabeticString = if (jsonObject.has(Properties.DIABETIC.name)) {
        try {
            val clazz: KClass<*> = String::class
            when (clazz){
                Int::class -> jsonObject.getIntOrNull(Properties.DIABETIC.name) as String?
                String::class -> jsonObject.getStringOrNull(Properties.DIABETIC.name) as? String
                Boolean::class -> jsonObject.getBooleanOrNull(Properties.DIABETIC.name) as String?
                Long::class -> jsonObject.getLongOrNull(Properties.DIABETIC.name) as String?
                Double::class -> jsonObject.getDoubleOrNull(Properties.DIABETIC.name) as String?
                List::class -> {
                    val type = object : TypeReference<String>() {}.type
                    val internalType = (type as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }
                    val clazz = internalType!!
                    val json = jsonObject.getJSONArrayOrNull(Properties.DIABETIC.name)
                    when {
                        clazz.name.contains("Int") -> json?.toList<String>()
                        clazz.name.contains("String") -> json?.toList<String>()
                        else -> json?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                    } as String?
                }
                JSONObject::class -> jsonObject.getJSONOrNull(Properties.DIABETIC.name) as String?
                JSONArray::class -> jsonObject.getJSONArrayOrNull(Properties.DIABETIC.name) as String?
                else -> {
                    val jsonObjectAllergies = jsonObject.getJSONOrNull(Properties.DIABETIC.name)
                    val isAncestor = clazz.java.superclass == Model::class.java
                    when {
                        isAncestor && jsonObjectAllergies != null -> clazz.java.constructors.last().newInstance(jsonObjectAllergies) as String?
                        else -> jsonObject[Properties.DIABETIC.name] as? String
                    }
                }
            }
        } catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    } else null
    // Null, blank or unrecognised text falls back to notDiabetic, so JSON without a DIABETIC key
    // reads back as not diabetic.
    diabetic = RSTDiabeticTypeFromString(diabeticString)

    // Phone number follows the same has-check, String-only lookup and catch-to-null rule as the
    // free-text fields.
    phoneNumber = if (jsonObject.has(Properties.PHONE.name)) {
        try {
            val clazz: KClass<*> = String::class
            when (clazz){
                Int::class -> jsonObject.getIntOrNull(Properties.PHONE.name) as String?
                String::class -> jsonObject.getStringOrNull(Properties.PHONE.name) as? String
                Boolean::class -> jsonObject.getBooleanOrNull(Properties.PHONE.name) as String?
                Long::class -> jsonObject.getLongOrNull(Properties.PHONE.name) as String?
                Double::class -> jsonObject.getDoubleOrNull(Properties.PHONE.name) as String?
                List::class -> {
                    val type = object : TypeReference<String>() {}.type
                    val internalType = (type as? ParameterizedType)?.let { Class.forName(it.actualTypeArguments.first().toString().replace("? extends ", "")) }
                    val clazz = internalType!!
                    val json = jsonObject.getJSONArrayOrNull(Properties.PHONE.name)
                    when {
                        clazz.name.contains("Int") -> json?.toList<String>()
                        clazz.name.contains("String") -> json?.toList<String>()
                        else -> json?.toList<JSONObject>()?.map { clazz.constructors.last().newInstance(it) }
                    } as String?
                }
                JSONObject::class -> jsonObject.getJSONOrNull(Properties.PHONE.name) as String?
                JSONArray::class -> jsonObject.getJSONArrayOrNull(Properties.PHONE.name) as String?
                else -> {
                    val jsonObjectAllergies = jsonObject.getJSONOrNull(Properties.PHONE.name)
                    val isAncestor = clazz.java.superclass == Model::class.java
                    when {
                        isAncestor && jsonObjectAllergies != null -> clazz.java.constructors.last().newInstance(jsonObjectAllergies) as String?
                        else -> jsonObject[Properties.PHONE.name] as? String
                    }
                }
            }
        } catch (ex: Exception){
            ex.printStackTrace()
            null
        }
    } else null
    // Both names skip the has-check and the try/catch and take whatever getStringOrNull returns.
    // If an exception were thrown here, it would propagate after the earlier fields had already
    // been replaced, leaving the record partly updated.
    firstName = jsonObject.getStringOrNull(Properties.FIRSTNAME.name)
    lastName = jsonObject.getStringOrNull(Properties.LASTNAME.name)
}

/**
 * The JSON keys of the stored medical data.
 */
private enum class Properties {
    /**
     * Each constant's name is the literal JSON key, e.g. PHONE is stored under "PHONE". toJSON and
     * fromJSON both depend on these exact spellings, and order does not matter because lookups are
     * by name.
     */
    ALLERGIES, MEDICATIONS, OTHER, BLOODTYPE, DIABETIC, PHONE, FIRSTNAME, LASTNAME
}

/**
 * Maps a stored name back to the blood type enum. Null or blank input returns unknown before any
 * search is made.
 */
private fun RSTBloodTypeFromString(bloodType: String?): RSTBloodType {
    if (bloodType.isNullOrBlank()) return RSTBloodType.unknown
    // find returns the first constant whose name matches without regard to case, e.g. "unknown",
    // "Unknown" and "UNKNOWN" all give RSTBloodType.unknown. When nothing matches, the elvis
    // operator falls back to unknown.
    return RSTBloodType.values().find { it.name.equals(bloodType, ignoreCase = true) } ?: RSTBloodType.unknown
}

/**
 * Same matching rule for the diabetic type, with notDiabetic as the default. For example,
 * "NOTDIABETIC" gives notDiabetic, and so do null, blank or unmatched input.
 */
private fun RSTDiabeticTypeFromString(diabeticType: String?): RSTDiabeticType {
    if (diabeticType.isNullOrBlank()) return RSTDiabeticType.notDiabetic
    return RSTDiabeticType.values().find { it.name.equals(diabeticType, ignoreCase = true) } ?: RSTDiabeticType.notDiabetic
}

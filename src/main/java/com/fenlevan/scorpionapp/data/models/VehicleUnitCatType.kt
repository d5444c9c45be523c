/*
 * Maps a JSONObject carrying the keys approval_no, logo_type, cat, approval_standard_text and
 * product_name onto five nullable String properties, and toJSON writes the current values back
 * under the same keys. The constructor first hands the object to Model, then the init block fills
 * each property in turn from that same object. Each key is handled on its own: a missing key gives
 * null without any read, and an exception while reading one key is printed and gives null for that
 * key only, leaving the others unaffected. The properties are mutable, so toJSON reflects later
 * assignments rather than the JSON the instance was built from.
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
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.toList
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * The constructor argument is used twice, once passed to Model and once read by the init block
 * below, so both see the same JSONObject instance.
 */
class VehicleUnitCatType(json: JSONObject): Model(json) {
    /**
     * None of the five properties has an initializer; Kotlin accepts this because the init block
     * assigns every one of them on each path, either to the value read or to null.
     */
    var approvalNo: String?
    var logoType: String?
    var cat: String?
    var approvalStandardText: String?
    var productName: String?
    override fun toJSON(): JSONObject {
        // Builds a new object from the current property values using exactly the keys that init
        // reads, so renaming a key in one place requires the same rename in the other or the
        // values will not survive a toJSON-then-constructor pass.
        return jsonOf(
            "approval_no" to approvalNo,
            "logo_type" to logoType,
            "cat" to cat,
            "approval_standard_text" to approvalStandardText,
            "product_name" to productName
        )
    }
    // Each field is read by its declared type; any failure while reading leaves it null.
    init {
        // has() guards the read. For an input of {"approval_no": "X1"}, approvalNo is read from
        // that key, while the other four keys are absent and their properties become null without
        // any getter being called or any exception being possible.
        approvalNo = if (json.has("approval_no")) {
            // The try covers both the lookup and the trailing as String? cast on the whole when
            // expression, so a ClassCastException from that cast is also caught below.
            try {
                // The when subject is the property's declared type, String::class. Branches are
                // compared by equality in order, so for this String property the String branch is
                // the one that matches.
                when (String::class) {
                    Int::class -> json.getIntOrNull("approval_no")
                    // The value therefore comes from getStringOrNull, and its result then passes
                    // through the as String? cast that closes the when.
                    String::class -> json.getStringOrNull("approval_no")
                    Boolean::class -> json.getBooleanOrNull("approval_no")
                    Long::class -> json.getLongOrNull("approval_no")
                    Double::class -> json.getDoubleOrNull("approval_no")
                    List::class -> {
                        val token = object : TypeReference<String>() {}
                        val type = token.type
                        val parameterizedType = type as? ParameterizedType
                        val typeClazz = (if (parameterizedType != null)
                            Class.forName(
                                parameterizedType.actualTypeArguments.first().toString().replace("? extends ", "")
                            )
                        else null)!!

                        val jsonArray = json.getJSONArrayOrNull("approval_no")

                        when {
                            typeClazz.name.contains("Int") ->
                                jsonArray?.toList<Int>()

                            typeClazz.name.contains("String") ->
                                jsonArray?.toList<String>()

                            else ->
                                jsonArray
                                    ?.toList<JSONObject>()
                                    ?.map {
                                        typeClazz.constructors.last().newInstance(it)
                                    }
                        }
                    }
                    JSONObject::class -> json.getJSONOrNull("approval_no")
                    JSONArray::class -> json.getJSONArrayOrNull("approval_no")
                    else -> {
                        val jsonObject = json.getJSONOrNull("approval_no")
                        if (String::class.java.superclass == Model::class.java && jsonObject != null) {
                            String::class.java.constructors.last().newInstance(jsonObject) as String
                        } else {
                            val str = json.get("approval_no")
                            if (str !is String?) null
                            else str
                        }
                    }
                } as String?
            } catch (ex: Exception) {
                // The exception is printed rather than rethrown, so a bad value for this key never
                // aborts construction, and the remaining properties are still read afterwards.
                ex.printStackTrace()
                // The catch yields null, which becomes approvalNo's value, so a failed read looks
                // the same to callers as a missing key.
                null
            }
            
        } else  null
        // logo_type follows the same sequence as approvalNo: a presence check, the String branch
        // selected by String::class, and null on any caught exception.
        logoType = if (json.has("logo_type")) {
            try {
                // The subject is String::class again because logoType is declared String?, so
                // getStringOrNull below supplies the value.
                when (String::class) {
                    Int::class -> json.getIntOrNull("logo_type")
                    // Whatever getStringOrNull returns for logo_type is cast to String? after the
                    // when closes; a cast failure falls into the catch below.
                    String::class -> json.getStringOrNull("logo_type")
                    Boolean::class -> json.getBooleanOrNull("logo_type")
                    Long::class -> json.getLongOrNull("logo_type")
                    Double::class -> json.getDoubleOrNull("logo_type")
                    List::class -> {
                        val token = object : TypeReference<String>() {}
                        val type = token.type
                        val parameterizedType = type as? ParameterizedType
                        val typeClazz = (if (parameterizedType != null)
                            Class.forName(
                                parameterizedType.actualTypeArguments.first().toString().replace("? extends ", "")
                            )
                        else null)!!

                        val jsonArray = json.getJSONArrayOrNull("logo_type")

                        when {
                            typeClazz.name.contains("Int") ->
                                jsonArray?.toList<Int>()

                            typeClazz.name.contains("String") ->
                                jsonArray?.toList<String>()

                            else ->
                                jsonArray
                                    ?.toList<JSONObject>()
                                    ?.map {
                                        typeClazz.constructors.last().newInstance(it)
                                    }
                        }
                    }
                    JSONObject::class -> json.getJSONOrNull("logo_type")
                    JSONArray::class -> json.getJSONArrayOrNull("logo_type")
                    else -> {
                        val jsonObject = json.getJSONOrNull("logo_type")
                        if (String::class.java.superclass == Model::class.java && jsonObject != null) {
                            String::class.java.constructors.last().newInstance(jsonObject) as String
                        } else {
                            val str = json.get("logo_type")
                            if (str !is String?) null
                            else str
                        }
                    }
                } as String?
            } catch (ex: Exception) {
                // Only logo_type is affected by this failure; approvalNo has already been assigned
                // and cat is read next.
                ex.printStackTrace()
                null
            }
            
        } else  null
        // No property reads another during init, so the order of these five blocks does not change
        // any result; each depends only on its own key in json.
        cat = if (json.has("cat")) {
            try {
                // cat is declared String?, so String::class selects the String branch and the
                // value is read with getStringOrNull.
                when (String::class) {
                    Int::class -> json.getIntOrNull("cat")
                    String::class -> json.getStringOrNull("cat")
                    Boolean::class -> json.getBooleanOrNull("cat")
                    Long::class -> json.getLongOrNull("cat")
                    Double::class -> json.getDoubleOrNull("cat")
                    List::class -> {
                        val token = object : TypeReference<String>() {}
                        val type = token.type
                        val parameterizedType = type as? ParameterizedType
                        val typeClazz = (if (parameterizedType != null)
                            Class.forName(
                                parameterizedType.actualTypeArguments.first().toString().replace("? extends ", "")
                            )
                        else null)!!

                        val jsonArray = json.getJSONArrayOrNull("cat")

                        when {
                            typeClazz.name.contains("Int") ->
                                jsonArray?.toList<Int>()

                            typeClazz.name.contains("String") ->
                                jsonArray?.toList<String>()

                            else ->
                                jsonArray
                                    ?.toList<JSONObject>()
                                    ?.map {
                                        typeClazz.constructors.last().newInstance(it)
                                    }
                        }
                    }
                    JSONObject::class -> json.getJSONOrNull("cat")
                    JSONArray::class -> json.getJSONArrayOrNull("cat")
                    else -> {
                        val jsonObject = json.getJSONOrNull("cat")
                        if (String::class.java.superclass == Model::class.java && jsonObject != null) {
                            String::class.java.constructors.last().newInstance(jsonObject) as String
                        } else {
                            val str = json.get("cat")
                            if (str !is String?) null
                            else str
                        }
                    }
                } as String?
            } catch (ex: Exception) {
                // A failure reading cat is printed and turned into null here, and construction
                // continues with approval_standard_text.
                ex.printStackTrace()
                null
            }
            
        } else  null
        // approval_standard_text is read in the same way, and the key string matches the one
        // toJSON writes for approvalStandardText.
        approvalStandardText = if (json.has("approval_standard_text")) {
            try {
                // With String::class as the subject, the String branch below is the one that
                // matches for this property.
                when (String::class) {
                    Int::class -> json.getIntOrNull("approval_standard_text")
                    // The getStringOrNull result is the value stored in approvalStandardText,
                    // after the as String? cast applied to the whole when.
                    String::class -> json.getStringOrNull("approval_standard_text")
                    Boolean::class -> json.getBooleanOrNull("approval_standard_text")
                    Long::class -> json.getLongOrNull("approval_standard_text")
                    Double::class -> json.getDoubleOrNull("approval_standard_text")
                    List::class -> {
                        val token = object : TypeReference<String>() {}
                        val type = token.type
                        val parameterizedType = type as? ParameterizedType
                        val typeClazz = (if (parameterizedType != null)
                            Class.forName(
                                parameterizedType.actualTypeArguments.first().toString().replace("? extends ", "")
                            )
                        else null)!!

                        val jsonArray = json.getJSONArrayOrNull("approval_standard_text")

                        when {
                            typeClazz.name.contains("Int") ->
                                jsonArray?.toList<Int>()

                            typeClazz.name.contains("String") ->
                                jsonArray?.toList<String>()

                            else ->
                                jsonArray
                                    ?.toList<JSONObject>()
                                    ?.map {
                                        typeClazz.constructors.last().newInstance(it)
                                    }
                        }
                    }
                    JSONObject::class -> json.getJSONOrNull("approval_standard_text")
                    JSONArray::class -> json.getJSONArrayOrNull("approval_standard_text")
                    else -> {
                        val jsonObject = json.getJSONOrNull("approval_standard_text")
                        if (String::class.java.superclass == Model::class.java && jsonObject != null) {
                            String::class.java.constructors.last().newInstance(jsonObject) as String
                        } else {
                            val str = json.get("approval_standard_text")
                            if (str !is String?) null
                            else str
                        }
                    }
                } as String?
            } catch (ex: Exception) {
                // The exception is printed and the property falls back to null, so one bad text
                // value cannot prevent the object from being built.
                ex.printStackTrace()
                null
            }
            
        } else  null
        // product_name is the last key read. After this block every property has been assigned, so
        // toJSON can be called on a fully constructed instance.
        productName = if (json.has("product_name")) {
            try {
                // productName is declared String?, so the String::class subject matches the String
                // branch and getStringOrNull supplies the value.
                when (String::class) {
                    Int::class -> json.getIntOrNull("product_name")
                    // This is the read that sets productName when the key is present and no
                    // exception occurs.
                    String::class -> json.getStringOrNull("product_name")
                    Boolean::class -> json.getBooleanOrNull("product_name")
                    Long::class -> json.getLongOrNull("product_name")
                    Double::class -> json.getDoubleOrNull("product_name")
                    List::class -> {
                        val token = object : TypeReference<String>() {}
                        val type = token.type
                        val parameterizedType = type as? ParameterizedType
                        val typeClazz = (if (parameterizedType != null)
                            Class.forName(
                                parameterizedType.actualTypeArguments.first().toString().replace("? extends ", "")
                            )
                        else null)!!

                        val jsonArray = json.getJSONArrayOrNull("product_name")

                        when {
                            typeClazz.name.contains("Int") ->
                                jsonArray?.toList<Int>()

                            typeClazz.name.contains("String") ->
                                jsonArray?.toList<String>()

                            else ->
                                jsonArray
                                    ?.toList<JSONObject>()
                                    ?.map {
                                        typeClazz.constructors.last().newInstance(it)
                                    }
                        }
                    }
                    JSONObject::class -> json.getJSONOrNull("product_name")
                    JSONArray::class -> json.getJSONArrayOrNull("product_name")
                    else -> {
                        val jsonObject = json.getJSONOrNull("product_name")
                        if (String::class.java.superclass == Model::class.java && jsonObject != null) {
                            String::class.java.constructors.last().newInstance(jsonObject) as String
                        } else {
                            val str = json.get("product_name")
                            if (str !is String?) null
                            else str
                        }
                    }
                } as String?
            } catch (ex: Exception) {
                // A failure here is printed like the others and affects productName only; the four
                // earlier properties keep whatever values they were given.
                ex.printStackTrace()
                // null is the fallback value, which matches what an absent product_name key
                // produces.
                null
            }
            
        } else  null
    }
}

/*
 * Builds a payments product from a JSONObject by reading four string values while the object is
 * constructed, each through the same chain of typed lookups. The superclass Model receives the
 * JSON first. The init block then assigns stripeId, id, nickname and statementDescriptor in that
 * order, each from its own key. Each assignment checks the key with has and runs the lookup inside
 * a try that prints any Exception and yields null, then asserts non-null, so one absent or
 * unreadable key makes the constructor throw. toJSON gives back null, so this model offers no
 * serialized form.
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

/**
 * Model(json) runs before the init block below, so the superclass sees the raw object before any
 * field here is set.
 */
class PaymentsProduct(json: JSONObject) : Model(json) {
    /**
     * has in org.json matches the whole string, dot included, as one key, so the object must hold
     * a key literally named attributes.stripeId and not a nested attributes object with a stripeId
     * inside.
     */
    var stripeId: String

    /**
     * Read from the top-level key "id", the only key in this class without the "attributes."
     * prefix.
     */
    var id: String

    /**
     * Read from "attributes.nickname"; like the other fields it is non-null whenever construction
     * succeeds, because a null would have thrown first.
     */
    var nickname: String

    /**
     * Read from "attributes.statementDescriptor", the last field assigned, so it is read only
     * after the other three succeeded.
     */
    var statementDescriptor: String

    /**
     * Returns null instead of a JSONObject, so any caller serializing through Model must handle
     * null for this type.
     */
    override fun toJSON(): JSONObject? {
        return null
    }

    /**
     * Fields are assigned in declaration order; the first one that throws stops the rest from
     * being read, and no instance is returned.
     */
    init {
        // Each field goes through the generic typed JSON lookup, resolved for String;
        // a missing or unreadable value ends in a NullPointerException.
        stripeId =
                (if (json.has("attributes.stripeId")) try {
                    (if (String::class == Int::class) getIntOrNull(json, "attributes.stripeId")
                    else if (String::class == String::class) getStringOrNull(
                            json,
                            "attributes.stripeId"
                    )
                    else if (String::class == Boolean::class) getBooleanOrNull(
                            json,
                            "attributes.stripeId"
                    )
                    else if (String::class == Long::class) getLongOrNull(json, "attributes.stripeId")
                    else if (String::class == Double::class) getDoubleOrNull(
                            json,
                            "attributes.stripeId"
                    )
                    else if (String::class == java.util.List::class) {
                        // The chain compares String::class with each type in turn, and
                        // String::class equals only itself, so the value comes from
                        // getStringOrNull; this branch would read a list through an anonymous
                        // TypeReference subclass.
                        val listType = object : TypeReference<String>() {}
                        // The element type can be found only when TypeReference reports a
                        // ParameterizedType; otherwise type stays null and clazz is never set.
                        val type: ParameterizedType? =
                                if (listType.type is ParameterizedType) listType.type as ParameterizedType
                                else null
                        // Stays null when no parameterized type was found, and then the it!! below
                        // throws inside the try, which turns the failure into null.
                        var clazz: Class<*>? = null
                        if (type != null) {
                            // Only the first type argument, at index 0, is used to choose the
                            // element class.
                            val types: Array<Type> = type.actualTypeArguments
                            // Drops a wildcard prefix before loading the class by name, e.g. "?
                            // extends java.lang.Integer" becomes "java.lang.Integer"; an unknown
                            // name throws ClassNotFoundException, which the catch handles.
                            clazz =
                                    Class.forName(
                                            types.get(0).toString().replace("? extends ", "")
                                    )
                        }
                        // let passes clazz in as it, so a null clazz reaches the it!! on the next
                        // line.
                        clazz.let {
                            // name is the fully qualified class name, so the checks below are
                            // substring tests, e.g. "java.lang.Integer" contains "Int".
                            val simpleName = it!!.name
                            val array = getJSONArrayOrNull(json, "attributes.stripeId")
                            // Int and String element classes keep the array elements as toList
                            // returns them; any other class gets each element passed to the last
                            // entry of its constructors array.
                            if (simpleName.contains("Int")) array?.toList()
                            else if (simpleName.contains("String")) array?.toList()
                            else
                                    array
                                            ?.toList()
                                            ?.map { json ->
                                                (it.constructors.last()).newInstance(json)
                                            }
                        }
                    } else if (String::class == JSONObject::class) getJSONOrNull(
                            json,
                            "attributes.stripeId"
                    )
                    else if (String::class == JSONArray::class) getJSONArrayOrNull(
                            json,
                            "attributes.stripeId"
                    )
                    else {
                        // Fallback for any other type: reads the key as a nested object and builds
                        // the type from it when that type's superclass is Model.
                        val obj = getJSONOrNull(json, "attributes.stripeId")
                        // Otherwise the raw value is cast with as?, so a value of another JSON
                        // type, such as the number 42, gives null instead of throwing.
                        if (String::class.java.superclass == Model::class.java && obj != null)
                                (String::class.java.constructors.last()).newInstance(obj) as String
                        else json.get("attributes.stripeId") as? String
                    })
                            // The branch result is cast to String? with a plain as, so a
                            // non-String result throws ClassCastException; the cast sits inside
                            // the try, so the catch below still handles it.
                            as
                            String?
                } catch (e: java.lang.Exception) {
                    // Any Exception from the lookup, including reflection failures, is printed to
                    // standard error and replaced by null.
                    e.printStackTrace()
                    // The null leaves the try, and the !! applied to the whole if expression sits
                    // outside the try, so its NullPointerException leaves the constructor.
                    null
                }
        else null)!!
        // Same lookup as for stripeId but with the key "id"; because has tests the literal name,
        // the id must sit at the top level of the object.
        id =
                (if (json.has("id")) try {
                    (if (String::class == Int::class) getIntOrNull(json, "id")
                    else if (String::class == String::class) getStringOrNull(json, "id")
                    else if (String::class == Boolean::class) getBooleanOrNull(json, "id")
                    else if (String::class == Long::class) getLongOrNull(json, "id")
                    else if (String::class == Double::class) getDoubleOrNull(json, "id")
                    else if (String::class == java.util.List::class) {
                        val listType = object : TypeReference<String>() {}
                        val type: ParameterizedType? =
                                if (listType.type is ParameterizedType) listType.type as ParameterizedType
                                else null
                        var clazz: Class<*>? = null
                        if (type != null) {
                            val types: Array<Type> = type.actualTypeArguments
                            clazz =
                                    Class.forName(
                                            types.get(0).toString().replace("? extends ", "")
                                    )
                        }
                        clazz.let {
                            val simpleName = it!!.name
                            val array = getJSONArrayOrNull(json, "id")
                            if (simpleName.contains("Int")) array?.toList()
                            else if (simpleName.contains("String")) array?.toList()
                            else
                                    array
                                            ?.toList()
                                            ?.map { json ->
                                                (it.constructors.last()).newInstance(json)
                                            }
                        }
                    } else if (String::class == JSONObject::class) getJSONOrNull(json, "id")
                    else if (String::class == JSONArray::class) getJSONArrayOrNull(json, "id")
                    else {
                        val obj = getJSONOrNull(json, "id")
                        if (String::class.java.superclass == Model::class.java && obj != null)
                                (String::class.java.constructors.last()).newInstance(obj) as String
                        else json.get("id") as? String
                    })
                            as
                            String?
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    null
                }
        else null)!!
        // Assigned only after stripeId and id succeeded; an object lacking "attributes.nickname"
        // fails here even though the two earlier fields were already set.
        nickname =
                (if (json.has("attributes.nickname")) try {
                    (if (String::class == Int::class) getIntOrNull(json, "attributes.nickname")
                    else if (String::class == String::class) getStringOrNull(
                            json,
                            "attributes.nickname"
                    )
                    else if (String::class == Boolean::class) getBooleanOrNull(
                            json,
                            "attributes.nickname"
                    )
                    else if (String::class == Long::class) getLongOrNull(json, "attributes.nickname")
                    else if (String::class == Double::class) getDoubleOrNull(
                            json,
                            "attributes.nickname"
                    )
                    else if (String::class == java.util.List::class) {
                        val listType = object : TypeReference<String>() {}
                        val type: ParameterizedType? =
                                if (listType.type is ParameterizedType) listType.type as ParameterizedType
                                else null
                        var clazz: Class<*>? = null
                        if (type != null) {
                            val types: Array<Type> = type.actualTypeArguments
                            clazz =
                                    Class.forName(
                                            types.get(0).toString().replace("? extends ", "")
                                    )
                        }
                        clazz.let {
                            val simpleName = it!!.name
                            val array = getJSONArrayOrNull(json, "attributes.nickname")
                            if (simpleName.contains("Int")) array?.toList()
                            else if (simpleName.contains("String")) array?.toList()
                            else
                                    array
                                            ?.toList()
                                            ?.map { json ->
                                                (it.constructors.last()).newInstance(json)
                                            }
                        }
                    } else if (String::class == JSONObject::class) getJSONOrNull(
                            json,
                            "attributes.nickname"
                    )
                    else if (String::class == JSONArray::class) getJSONArrayOrNull(
                            json,
                            "attributes.nickname"
                    )
                    else {
                        val obj = getJSONOrNull(json, "attributes.nickname")
                        if (String::class.java.superclass == Model::class.java && obj != null)
                                (String::class.java.constructors.last()).newInstance(obj) as String
                        else json.get("attributes.nickname") as? String
                    })
                            as
                            String?
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    null
                }
        else null)!!
        // Last of the four; if it fails, the three fields already assigned are lost with the
        // object, since the exception leaves the constructor.
        statementDescriptor =
                (if (json.has("attributes.statementDescriptor")) try {
                    (if (String::class == Int::class)
                            getIntOrNull(json, "attributes.statementDescriptor")
                    else if (String::class == String::class)
                            getStringOrNull(json, "attributes.statementDescriptor")
                    else if (String::class == Boolean::class)
                            getBooleanOrNull(json, "attributes.statementDescriptor")
                    else if (String::class == Long::class)
                            getLongOrNull(json, "attributes.statementDescriptor")
                    else if (String::class == Double::class)
                            getDoubleOrNull(json, "attributes.statementDescriptor")
                    else if (String::class == java.util.List::class) {
                        val listType = object : TypeReference<String>() {}
                        val type: ParameterizedType? =
                                if (listType.type is ParameterizedType) listType.type as ParameterizedType
                                else null
                        var clazz: Class<*>? = null
                        if (type != null) {
                            val types: Array<Type> = type.actualTypeArguments
                            clazz =
                                    Class.forName(
                                            types.get(0).toString().replace("? extends ", "")
                                    )
                        }
                        clazz.let {
                            val simpleName = it!!.name
                            val array = getJSONArrayOrNull(json, "attributes.statementDescriptor")
                            if (simpleName.contains("Int")) array?.toList()
                            else if (simpleName.contains("String")) array?.toList()
                            else
                                    array
                                            ?.toList()
                                            ?.map { json ->
                                                (it.constructors.last()).newInstance(json)
                                            }
                        }
                    } else if (String::class == JSONObject::class)
                            getJSONOrNull(json, "attributes.statementDescriptor")
                    else if (String::class == JSONArray::class)
                            getJSONArrayOrNull(json, "attributes.statementDescriptor")
                    else {
                        val obj = getJSONOrNull(json, "attributes.statementDescriptor")
                        if (String::class.java.superclass == Model::class.java && obj != null)
                                (String::class.java.constructors.last()).newInstance(obj) as String
                        else json.get("attributes.statementDescriptor") as? String
                    })
                            as
                            String?
                } catch (e: java.lang.Exception) {
                    // A failure here is printed like the others before the !! ends construction,
                    // so one bad statementDescriptor produces both a printed stack trace and a
                    // thrown NullPointerException.
                    e.printStackTrace()
                    null
                }
        else null)!!
    }
}

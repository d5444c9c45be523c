/*
 * Builds an installer address record from a JSON object by reading five optional keys into
 * nullable String properties: address_line_1 to address_line_3, county and city. toJSON writes the
 * same five keys back out. The constructor hands the object to Model first. The init block then
 * fills each property in turn with one repeated block: a has() check, a when on a KClass fixed to
 * String::class, and a catch that prints the stack trace. The five TypeReference subclasses are
 * consulted only inside the List arm of those blocks. The properties are mutable, so toJSON
 * reflects any later assignment.
 */
package com.fenlevan.scorpionapp.data.models.installer

import com.fenlevan.scorpionapp.data.interfaces.Model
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
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * Model receives the raw object before any property below is initialised; the init block then
 * re-reads that same object for its own keys.
 */
class InstallerAddressLookup(json: JSONObject) : Model(json) {
    /**
     * Filled from the key address_line_1, not a key named address, and written back under
     * address_line_1 by toJSON.
     */
    var address: String? = null
    /**
     * Filled from address_line_2; stays null when that key is absent or reading it throws.
     */
    var addressLine2: String? = null
    /**
     * Filled from address_line_3; stays null when that key is absent or reading it throws.
     */
    var addressLine3: String? = null
    /**
     * Name of the county
     */
    var county: String? = null
    /**
     * Name of the city containing the address
     */
    var city: String? = null

    // Each field is read by dispatching on its declared type; parse errors leave the field null
    init {
        // A missing key skips the lookup and yields null. A present key always enters the try, so
        // a present but unreadable value also ends as null through the catch.
        address = if (json.has("address_line_1")) {
            try {
                val kClass: KClass<*> = String::class
                // The dispatch value is pinned to String::class, so of the arms below only the
                // String arm can match. The other arms reach the same String? target through
                // casts.
                when (kClass) {
                    Int::class -> json.getIntOrNull("address_line_1") as String?;
                    // Whatever getStringOrNull returns for this key, including null, becomes the
                    // property value.
                    String::class -> json.getStringOrNull("address_line_1");
                    Boolean::class -> json.getBooleanOrNull("address_line_1") as String?;
                    Long::class -> json.getLongOrNull("address_line_1") as String?;
                    Double::class -> json.getDoubleOrNull("address_line_1") as String?;
                    List::class -> {
                        // The List arm needs the TypeReference subclass's type to be a
                        // ParameterizedType. Otherwise cls is null, the !! below throws, and the
                        // catch turns that into null.
                        var type = AddressLine1Type().type;
                        val cls = if (type is ParameterizedType) {
                            // Strips a wildcard prefix before loading the class, so a first
                            // argument printed as "? extends java.lang.Integer" is looked up as
                            // "java.lang.Integer".
                            Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""));
                        } else {
                            null;
                        };
                        cls!!;
                        val jsonArray = json.getJSONArrayOrNull("address_line_1");
                        //Create a list based on the array type
                        when {
                            // The element kind is chosen by substring of the class name, with Int
                            // tested before String, so java.lang.Integer takes this arm. Any other
                            // class builds each element through its last constructor from a
                            // JSONObject, and an element that is not an object throws into the
                            // catch.
                            cls.name.contains("Int") -> jsonArray?.toList() as String?;
                            cls.name.contains("String") -> jsonArray?.toList() as String?;
                            else -> jsonArray?.toList()?.map { cls.constructors.last().newInstance(it as JSONObject) } as String?;
                        };
                    };
                    // The JSONObject and JSONArray arms read the value as that container and then
                    // cast it to String?, which throws for a non-null container and lands in the
                    // catch.
                    JSONObject::class -> json.getJSONOrNull("address_line_1") as String?;
                    JSONArray::class -> json.getJSONArrayOrNull("address_line_1") as String?;
                    else -> {
                        var obj = json.getJSONOrNull("address_line_1");
                        // String's superclass is java.lang.Object, never Model, so this test is
                        // false and the value comes from the fallback below.
                        if (String::class.java.superclass == Model::class.java && obj != null) {
                            String::class.java.constructors.last()
                                    .newInstance(obj) as String;
                        } else {
                            // The key is known to be present here, so the lookup does not fail on
                            // absence. The as? cast gives null for any value that is not a String;
                            // for example, a number 5 yields null rather than "5".
                            json["address_line_1"] as? String;
                        };
                    };
                };
            } catch (ex: Exception) {
                // Any Exception from the arms, such as a failed cast or class lookup, is printed,
                // and the property is left null instead of aborting construction.
                ex.printStackTrace();
                null;
            };
        } else {
            null;
        };
        // Same block as address_line_1, with AddressLine2Type in the List arm. Keeping the blocks
        // identical except for key and type keeps their null and error behaviour the same.
        addressLine2 = if (json.has("address_line_2")) {
            try {
                val kClass: KClass<*> = String::class
                when (kClass) {
                    Int::class -> json.getIntOrNull("address_line_2") as String?;
                    String::class -> json.getStringOrNull("address_line_2");
                    Boolean::class -> json.getBooleanOrNull("address_line_2") as String?;
                    Long::class -> json.getLongOrNull("address_line_2") as String?;
                    Double::class -> json.getDoubleOrNull("address_line_2") as String?;
                    List::class -> {
                        var type = AddressLine2Type().type;
                        val cls = if (type is ParameterizedType) {
                            Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""));
                        } else {
                            null;
                        };
                        cls!!;
                        val jsonArray = json.getJSONArrayOrNull("address_line_2");
                        //Create a list based on the array type
                        when {
                            cls.name.contains("Int") -> jsonArray?.toList() as String?;
                            cls.name.contains("String") -> jsonArray?.toList() as String?;
                            else -> jsonArray?.toList()?.map { cls.constructors.last().newInstance(it as JSONObject) } as String?;
                        };
                    };
                    JSONObject::class -> json.getJSONOrNull("address_line_2") as String?;
                    JSONArray::class -> json.getJSONArrayOrNull("address_line_2") as String?;
                    else -> {
                        var obj = json.getJSONOrNull("address_line_2");
                        if (String::class.java.superclass == Model::class.java && obj != null) {
                            String::class.java.constructors.last()
                                    .newInstance(obj) as String;
                        } else {
                            json["address_line_2"] as? String;
                        };
                    };
                };
            } catch (ex: Exception) {
                ex.printStackTrace();
                null;
            };
        } else {
            null;
        };
        // Repeats the address_line_1 block for address_line_3, consulting AddressLine3Type in the
        // List arm.
        addressLine3 = if (json.has("address_line_3")) {
            try {
                val kClass: KClass<*> = String::class
                when (kClass) {
                    Int::class -> json.getIntOrNull("address_line_3") as String?;
                    String::class -> json.getStringOrNull("address_line_3");
                    Boolean::class -> json.getBooleanOrNull("address_line_3") as String?;
                    Long::class -> json.getLongOrNull("address_line_3") as String?;
                    Double::class -> json.getDoubleOrNull("address_line_3") as String?;
                    List::class -> {
                        var type = AddressLine3Type().type;
                        val cls = if (type is ParameterizedType) {
                            Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""));
                        } else {
                            null;
                        };
                        cls!!;
                        val jsonArray = json.getJSONArrayOrNull("address_line_3");
                        //Create a list based on the array type
                        when {
                            cls.name.contains("Int") -> jsonArray?.toList() as String?;
                            cls.name.contains("String") -> jsonArray?.toList() as String?;
                            else -> jsonArray?.toList()?.map { cls.constructors.last().newInstance(it as JSONObject) } as String?;
                        };
                    };
                    JSONObject::class -> json.getJSONOrNull("address_line_3") as String?;
                    JSONArray::class -> json.getJSONArrayOrNull("address_line_3") as String?;
                    else -> {
                        var obj = json.getJSONOrNull("address_line_3");
                        if (String::class.java.superclass == Model::class.java && obj != null) {
                            String::class.java.constructors.last()
                                    .newInstance(obj) as String;
                        } else {
                            json["address_line_3"] as? String;
                        };
                    };
                };
            } catch (ex: Exception) {
                ex.printStackTrace();
                null;
            };
        } else {
            null;
        };
        // County uses the same block keyed by county, with CountyType. The order of the five reads
        // does not matter, since each touches only its own key and property.
        county = if (json.has("county")) {
            try {
                val kClass: KClass<*> = String::class
                when (kClass) {
                    Int::class -> json.getIntOrNull("county") as String?;
                    String::class -> json.getStringOrNull("county");
                    Boolean::class -> json.getBooleanOrNull("county") as String?;
                    Long::class -> json.getLongOrNull("county") as String?;
                    Double::class -> json.getDoubleOrNull("county") as String?;
                    List::class -> {
                        var type = CountyType().type;
                        val cls = if (type is ParameterizedType) {
                            Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""));
                        } else {
                            null;
                        };
                        cls!!;
                        val jsonArray = json.getJSONArrayOrNull("county");
                        //Create a list based on the array type
                        when {
                            cls.name.contains("Int") -> jsonArray?.toList() as String?;
                            cls.name.contains("String") -> jsonArray?.toList() as String?;
                            else -> jsonArray?.toList()?.map { cls.constructors.last().newInstance(it as JSONObject) } as String?;
                        };
                    };
                    JSONObject::class -> json.getJSONOrNull("county") as String?;
                    JSONArray::class -> json.getJSONArrayOrNull("county") as String?;
                    else -> {
                        var obj = json.getJSONOrNull("county");
                        if (String::class.java.superclass == Model::class.java && obj != null) {
                            String::class.java.constructors.last()
                                    .newInstance(obj) as String;
                        } else {
                            json["county"] as? String;
                        };
                    };
                };
            } catch (ex: Exception) {
                ex.printStackTrace();
                null;
            };
        } else {
            null;
        };
        // City is read last, keyed by city, with CityType. After this, every property holds either
        // the string read for its key or null.
        city = if (json.has("city")) {
            try {
                val kClass: KClass<*> = String::class
                when (kClass) {
                    Int::class -> json.getIntOrNull("city") as String?;
                    String::class -> json.getStringOrNull("city");
                    Boolean::class -> json.getBooleanOrNull("city") as String?;
                    Long::class -> json.getLongOrNull("city") as String?;
                    Double::class -> json.getDoubleOrNull("city") as String?;
                    List::class -> {
                        var type = CityType().type;
                        val cls = if (type is ParameterizedType) {
                            Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""));
                        } else {
                            null;
                        };
                        cls!!;
                        val jsonArray = json.getJSONArrayOrNull("city");
                        //Create a list based on the array type
                        when {
                            cls.name.contains("Int") -> jsonArray?.toList() as String?;
                            cls.name.contains("String") -> jsonArray?.toList() as String?;
                            else -> jsonArray?.toList()?.map { cls.constructors.last().newInstance(it as JSONObject) } as String?;
                        };
                    };
                    JSONObject::class -> json.getJSONOrNull("city") as String?;
                    JSONArray::class -> json.getJSONArrayOrNull("city") as String?;
                    else -> {
                        var obj = json.getJSONOrNull("city");
                        if (String::class.java.superclass == Model::class.java && obj != null) {
                            String::class.java.constructors.last()
                                    .newInstance(obj) as String;
                        } else {
                            json["city"] as? String;
                        };
                    };
                };
            } catch (ex: Exception) {
                ex.printStackTrace();
                null;
            };
        } else {
            null;
        };
    }

    /**
     * Builds the output from the current property values rather than from the object passed to the
     * constructor, so assignments made after construction are what gets written.
     */
    override fun toJSON(): JSONObject {
        // Uses the same key names that init reads, so address goes out under address_line_1. How a
        // null property is written is left to jsonOf.
        return jsonOf(
                "address_line_1" to address,
                "address_line_2" to addressLine2,
                "address_line_3" to addressLine3,
                "county" to county,
                "city" to city
        )
    }
}

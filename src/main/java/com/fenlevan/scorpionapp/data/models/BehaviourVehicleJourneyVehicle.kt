/*
 * Turns one org.json JSONObject into seven nullable Int and String properties describing a
 * vehicle, its driver and its unit. Construction hands the JSONObject to Model first, then runs
 * the field initializers, then the init block, which overwrites every property. Each key goes
 * through the same steps: a presence check with has, a when on the property's own Kotlin class
 * that picks a typed getter, a catch that prints the exception and yields null, and a final cast
 * to the property's type. Each block reads only the JSONObject and writes only its own property,
 * so the blocks can run in any order.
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
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

/**
 * The json argument goes straight to Model's constructor, which runs before the property
 * initializers and the init block below.
 */
class BehaviourVehicleJourneyVehicle(json: JSONObject) : Model(json)
{
    /**
     * Starts at 0, but the init block reassigns it on every construction that completes, so a JSON
     * object with no vehicle_id leaves it null, not 0.
     */
    var vehicleId: Int? = 0
    /**
     * Same rule as vehicleId: the 0 default is replaced by null when driver_id is absent.
     */
    var driverId: Int? = 0
    /**
     * Assigned last in the init block, after name; the 0 default is overwritten there like the
     * other ids.
     */
    var unitId: Int? = 0
    /**
     * Null by default and also null after init when driver_name is missing or reading it throws.
     */
    var driverName: String? = null
    var alias: String? = null
    var name: String? = null
    /**
     * Filled from the JSON key reg, not from a key named registration.
     */
    var registration: String? = null

    // Each field is read by a generic typed lookup; the when subject selects the target type.
    init
    {
        // Worked case: for {"vehicle_id": 7}, has is true, the when below takes the Int::class
        // branch and the property gets whatever getIntOrNull returns for that key; for {} the else
        // branch sets null.
        vehicleId = if (json.has("vehicle_id"))
        {
            // Any Exception raised while reading, including a NullPointerException from a !!
            // further down, ends at the catch below, so one bad field does not abort construction.
            try
            {
                // The subject is the constant Int::class widened to KClass<*>, so the branch
                // depends on the property's declared type, not on the runtime type of the JSON
                // value; the same branch is picked on every construction.
                when (Int::class as KClass<*>)
                {
                    // This branch equals the subject for an Int property, so its getter result
                    // becomes the value that is later cast to Int?.
                    Int::class ->
                        json.getIntOrNull("vehicle_id")
                    String::class ->
                        json.getStringOrNull("vehicle_id")
                    Boolean::class ->
                        json.getBooleanOrNull("vehicle_id")
                    Long::class ->
                        json.getLongOrNull("vehicle_id")
                    Double::class ->
                        json.getDoubleOrNull("vehicle_id")
                    List::class ->
                    {
                        // An anonymous subclass of TypeReference<Int> is created so that its type
                        // can be inspected for a generic argument.
                        val superClassType = object: TypeReference<Int>()
                        {}.type
                        // Only a ParameterizedType yields a class: the first type argument's
                        // string form, with any "? extends " prefix removed, is passed to
                        // Class.forName; any other type gives null.
                        val typeClass = when(superClassType)
                        {
                            is ParameterizedType -> Class.forName(superClassType.actualTypeArguments.first().toString().replace("? extends ",""))
                            else->null
                        }
                        // Null when getJSONArrayOrNull finds no array; the ?. calls after it then
                        // keep this branch's result null.
                        val jsonArray= json.getJSONArrayOrNull("vehicle_id")
                        when
                        {
                            // If typeClass is null this !! throws and the catch sets the field to
                            // null; class names containing Int or String keep the elements from
                            // toList unchanged, others map each element through a reflected
                            // constructor.
                            typeClass!!.name.contains("Int") ->   jsonArray?.toList()
                            typeClass.name.contains("String") ->   jsonArray?.toList()
                            else->{jsonArray?.toList()?.map { typeClass!!.constructors.last().newInstance(it)}}
                        }
                    }
                    // Returns the nested object itself, without wrapping it in a model.
                    JSONObject::class ->
                        json.getJSONOrNull("vehicle_id")
                    JSONArray::class ->
                        json.getJSONArrayOrNull("vehicle_id")
                    else ->
                    {
                        // Fallback path: looks for a nested JSONObject first, in case the target
                        // type is itself built from one.
                        val jsonObject = json.getJSONOrNull("vehicle_id")
                        when
                        {
                            // Int::class.javaObjectType is java.lang.Integer, whose superclass is
                            // Number, not Model, so this test is false and the raw value is read
                            // with get and a safe cast that gives null for a non-Int value.
                            Int::class.javaObjectType.superclass == Model::class.java && jsonObject!=null ->   Int::class.javaObjectType.constructors.last().newInstance(jsonObject)
                            else-> json.get("vehicle_id") as? Int
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // Prints the stack trace instead of rethrowing it.
                e.printStackTrace()
                // The catch's null becomes the field's value.
                null
            }
        }
        else
        {
            // Missing key gives null, not the 0 set by the field initializer.
            null
        } as Int?

        driverId = if (json.has("driver_id"))
        {
            // The trailing as Int? cast sits outside this try, so the catch below does not cover
            // it.
            try
            {
                // Constant Int::class subject again, so driver_id is read through getIntOrNull
                // like vehicle_id.
                when (Int::class as KClass<*>)
                {
                    Int::class ->
                        json.getIntOrNull("driver_id")
                    String::class ->
                        json.getStringOrNull("driver_id")
                    Boolean::class ->
                        json.getBooleanOrNull("driver_id")
                    Long::class ->
                        json.getLongOrNull("driver_id")
                    Double::class ->
                        json.getDoubleOrNull("driver_id")
                    List::class ->
                    {
                        // Same type probe as in the vehicle_id block, done for Int.
                        val superClassType = object: TypeReference<Int>()
                        {}.type
                        val typeClass = when(superClassType)
                        {
                            is ParameterizedType -> Class.forName(superClassType.actualTypeArguments.first().toString().replace("? extends ",""))
                            else->null
                        }
                        // Reads driver_id as an array only on this path; a scalar value gives null
                        // here.
                        val jsonArray= json.getJSONArrayOrNull("driver_id")
                        when
                        {
                            // A null typeClass fails at this !! and falls through to the catch.
                            typeClass!!.name.contains("Int") ->   jsonArray?.toList()
                            typeClass.name.contains("String") ->   jsonArray?.toList()
                            else->{jsonArray?.toList()?.map { typeClass!!.constructors.last().newInstance(it)}}
                        }
                    }
                    // Passes a nested driver_id object through as JSONObject.
                    JSONObject::class ->
                        json.getJSONOrNull("driver_id")
                    JSONArray::class ->
                        json.getJSONArrayOrNull("driver_id")
                    else ->
                    {
                        // Checks for a nested object before falling back to the raw value.
                        val jsonObject = json.getJSONOrNull("driver_id")
                        when
                        {
                            // Integer's superclass is Number, so the else arm runs: get followed
                            // by as? Int.
                            Int::class.javaObjectType.superclass == Model::class.java && jsonObject!=null ->   Int::class.javaObjectType.constructors.last().newInstance(jsonObject)
                            else-> json.get("driver_id") as? Int
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // A read failure is logged and then replaced by null.
                e.printStackTrace()
                null
            }
        }
        else
        {
            // driverId ends up null, not 0, when driver_id is absent.
            null
        } as Int?

        driverName = if (json.has("driver_name"))
        {
            try
            {
                // The subject is String::class, so the String branch with getStringOrNull is the
                // one taken for driver_name.
                when (String::class as KClass<*>)
                {
                    Int::class ->
                        json.getIntOrNull("driver_name")
                    String::class ->
                        json.getStringOrNull("driver_name")
                    Boolean::class ->
                        json.getBooleanOrNull("driver_name")
                    Long::class ->
                        json.getLongOrNull("driver_name")
                    Double::class ->
                        json.getDoubleOrNull("driver_name")
                    List::class ->
                    {
                        // TypeReference<String> here matches the property's String type.
                        val superClassType = object: TypeReference<String>()
                        {}.type
                        val typeClass = when(superClassType)
                        {
                            is ParameterizedType -> Class.forName(superClassType.actualTypeArguments.first().toString().replace("? extends ",""))
                            else->null
                        }
                        // Null when driver_name holds no array.
                        val jsonArray= json.getJSONArrayOrNull("driver_name")
                        when
                        {
                            // A class name containing String would take the second arm and keep
                            // the toList elements as they are.
                            typeClass!!.name.contains("Int") ->   jsonArray?.toList()
                            typeClass.name.contains("String") ->   jsonArray?.toList()
                            else->{jsonArray?.toList()?.map { typeClass!!.constructors.last().newInstance(it)}}
                        }
                    }
                    JSONObject::class ->
                        json.getJSONOrNull("driver_name")
                    JSONArray::class ->
                        json.getJSONArrayOrNull("driver_name")
                    else ->
                    {
                        val jsonObject = json.getJSONOrNull("driver_name")
                        when
                        {
                            // String's superclass is Object, not Model, so the reflective
                            // constructor arm is skipped; a numeric raw value such as 5 yields
                            // null through as? String.
                            String::class.javaObjectType.superclass == Model::class.java && jsonObject!=null ->   String::class.javaObjectType.constructors.last().newInstance(jsonObject)
                            else-> json.get("driver_name") as? String
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // As in the other blocks, the exception is printed and the field becomes null.
                e.printStackTrace()
                null
            }
        }
        else
        {
            // Absent driver_name leaves the property null, the same as its initializer.
            null
        } as String?

        alias = if (json.has("alias"))
        {
            try
            {
                // String subject, so alias is read with getStringOrNull.
                when (String::class as KClass<*>)
                {
                    Int::class ->
                        json.getIntOrNull("alias")
                    String::class ->
                        json.getStringOrNull("alias")
                    Boolean::class ->
                        json.getBooleanOrNull("alias")
                    Long::class ->
                        json.getLongOrNull("alias")
                    Double::class ->
                        json.getDoubleOrNull("alias")
                    List::class ->
                    {
                        // Builds the same TypeReference<String> probe as the driver_name block.
                        val superClassType = object: TypeReference<String>()
                        {}.type
                        val typeClass = when(superClassType)
                        {
                            is ParameterizedType -> Class.forName(superClassType.actualTypeArguments.first().toString().replace("? extends ",""))
                            else->null
                        }
                        val jsonArray= json.getJSONArrayOrNull("alias")
                        when
                        {
                            // Reached only on the List path; a null typeClass throws here and is
                            // caught.
                            typeClass!!.name.contains("Int") ->   jsonArray?.toList()
                            typeClass.name.contains("String") ->   jsonArray?.toList()
                            else->{jsonArray?.toList()?.map { typeClass!!.constructors.last().newInstance(it)}}
                        }
                    }
                    JSONObject::class ->
                        json.getJSONOrNull("alias")
                    JSONArray::class ->
                        json.getJSONArrayOrNull("alias")
                    else ->
                    {
                        val jsonObject = json.getJSONOrNull("alias")
                        when
                        {
                            // String is not a Model subclass, so the raw value is cast with as?
                            // String.
                            String::class.javaObjectType.superclass == Model::class.java && jsonObject!=null ->   String::class.javaObjectType.constructors.last().newInstance(jsonObject)
                            else-> json.get("alias") as? String
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // A failure reading alias is printed and stored as null.
                e.printStackTrace()
                null
            }
        }
        else
        {
            null
        } as String?

        name = if (json.has("name"))
        {
            try
            {
                // String subject, so name goes through getStringOrNull.
                when (String::class as KClass<*>)
                {
                    Int::class ->
                        json.getIntOrNull("name")
                    String::class ->
                        json.getStringOrNull("name")
                    Boolean::class ->
                        json.getBooleanOrNull("name")
                    Long::class ->
                        json.getLongOrNull("name")
                    Double::class ->
                        json.getDoubleOrNull("name")
                    List::class ->
                    {
                        // Same TypeReference<String> probe as the other String blocks.
                        val superClassType = object: TypeReference<String>()
                        {}.type
                        val typeClass = when(superClassType)
                        {
                            is ParameterizedType -> Class.forName(superClassType.actualTypeArguments.first().toString().replace("? extends ",""))
                            else->null
                        }
                        val jsonArray= json.getJSONArrayOrNull("name")
                        when
                        {
                            // The same three-way split on the class name as in the other blocks.
                            typeClass!!.name.contains("Int") ->   jsonArray?.toList()
                            typeClass.name.contains("String") ->   jsonArray?.toList()
                            else->{jsonArray?.toList()?.map { typeClass!!.constructors.last().newInstance(it)}}
                        }
                    }
                    JSONObject::class ->
                        json.getJSONOrNull("name")
                    JSONArray::class ->
                        json.getJSONArrayOrNull("name")
                    else ->
                    {
                        val jsonObject = json.getJSONOrNull("name")
                        when
                        {
                            // The reflective arm is false for String, so get with as? String
                            // decides the result.
                            String::class.javaObjectType.superclass == Model::class.java && jsonObject!=null ->   String::class.javaObjectType.constructors.last().newInstance(jsonObject)
                            else-> json.get("name") as? String
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // A read failure gives name null, as for every other field.
                e.printStackTrace()
                null
            }
        }
        else
        {
            // A missing name key gives null.
            null
        } as String?

        unitId = if (json.has("unit_id"))
        {
            try
            {
                // unit_id is read after name, out of declaration order; this has no effect because
                // each block reads only json and writes only its own property.
                when (Int::class as KClass<*>)
                {
                    Int::class ->
                        json.getIntOrNull("unit_id")
                    String::class ->
                        json.getStringOrNull("unit_id")
                    Boolean::class ->
                        json.getBooleanOrNull("unit_id")
                    Long::class ->
                        json.getLongOrNull("unit_id")
                    Double::class ->
                        json.getDoubleOrNull("unit_id")
                    List::class ->
                    {
                        // The TypeReference<Int> probe again, for unit_id.
                        val superClassType = object: TypeReference<Int>()
                        {}.type
                        val typeClass = when(superClassType)
                        {
                            is ParameterizedType -> Class.forName(superClassType.actualTypeArguments.first().toString().replace("? extends ",""))
                            else->null
                        }
                        val jsonArray= json.getJSONArrayOrNull("unit_id")
                        when
                        {
                            // A null typeClass throws here; Int-like class names keep the list
                            // elements as toList produced them.
                            typeClass!!.name.contains("Int") ->   jsonArray?.toList()
                            typeClass.name.contains("String") ->   jsonArray?.toList()
                            else->{jsonArray?.toList()?.map { typeClass!!.constructors.last().newInstance(it)}}
                        }
                    }
                    JSONObject::class ->
                        json.getJSONOrNull("unit_id")
                    JSONArray::class ->
                        json.getJSONArrayOrNull("unit_id")
                    else ->
                    {
                        val jsonObject = json.getJSONOrNull("unit_id")
                        when
                        {
                            // Integer is not a Model subclass, so get with as? Int supplies the
                            // value.
                            Int::class.javaObjectType.superclass == Model::class.java && jsonObject!=null ->   Int::class.javaObjectType.constructors.last().newInstance(jsonObject)
                            else-> json.get("unit_id") as? Int
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // On error the stack trace is printed and unitId becomes null.
                e.printStackTrace()
                null
            }
        }
        else
        {
            // Without unit_id the 0 default becomes null.
            null
        } as Int?

        registration = if (json.has("reg"))
        {
            try
            {
                // String subject, so the JSON key reg is read with getStringOrNull into
                // registration.
                when (String::class as KClass<*>)
                {
                    Int::class ->
                        json.getIntOrNull("reg")
                    String::class ->
                        json.getStringOrNull("reg")
                    Boolean::class ->
                        json.getBooleanOrNull("reg")
                    Long::class ->
                        json.getLongOrNull("reg")
                    Double::class ->
                        json.getDoubleOrNull("reg")
                    List::class ->
                    {
                        // Type probe for String, as in the name and alias blocks.
                        val superClassType = object: TypeReference<String>()
                        {}.type
                        val typeClass = when(superClassType)
                        {
                            is ParameterizedType -> Class.forName(superClassType.actualTypeArguments.first().toString().replace("? extends ",""))
                            else->null
                        }
                        val jsonArray= json.getJSONArrayOrNull("reg")
                        when
                        {
                            // The same class-name test on the List path, here for reg.
                            typeClass!!.name.contains("Int") ->   jsonArray?.toList()
                            typeClass.name.contains("String") ->   jsonArray?.toList()
                            else->{jsonArray?.toList()?.map { typeClass!!.constructors.last().newInstance(it)}}
                        }
                    }
                    JSONObject::class ->
                        json.getJSONOrNull("reg")
                    JSONArray::class ->
                        json.getJSONArrayOrNull("reg")
                    else ->
                    {
                        val jsonObject = json.getJSONOrNull("reg")
                        when
                        {
                            // String's superclass is Object, so a non-string reg value gives null
                            // through as? String.
                            String::class.javaObjectType.superclass == Model::class.java && jsonObject!=null ->   String::class.javaObjectType.constructors.last().newInstance(jsonObject)
                            else-> json.get("reg") as? String
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // Errors while reading reg are printed and the property is set to null.
                e.printStackTrace()
                null
            }
        }
        else
        {
            // registration is null when the JSON has no reg key.
            null
        } as String?
    }

    override fun toJSON(): JSONObject?
    {
        return null
    }
}

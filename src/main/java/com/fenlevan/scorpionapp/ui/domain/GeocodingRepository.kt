/*
 * Asks the geocode endpoint for the address at a latitude and longitude and hands the text to a
 * caller's callback. getAddress takes the user and token from Injector and sends a GET with the
 * coordinates and the user and customer ids. On a reply it decodes the "address" field into an
 * Address and passes that object's address property to success. The error callback is passed
 * straight to the request call, but any failure while decoding is printed and swallowed, so
 * success is not called then.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.Address
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.Injector
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

object GeocodingRepository {
    fun getAddress(lat: Double, lng: Double, success: (String) -> Unit, error: ((APIError) -> Unit)?) {
        // With no signed-in user, user is null and both user_id and customer_id are sent as empty
        // strings.
        val user = Injector.getInstance().settings.user
        // GET /api/v1/geocode : Get address from lat and lng
        Injector.getInstance().apiManager.request(host = "api.tracker.example", token = Injector.getInstance().settings.getToken(), method = APIRequestMethod.GET, path = "api/v1/geocode", parameters = mapOf(	"lat" to lat.toString(),
            	"lng" to lng.toString(),
            	"service" to "fms_android",
        "user_id" to (user?.id?.toString() ?: ""),
        "customer_id" to (user?.customerId?.toString() ?: "")), body = null, success = { response ->
                try {
                    // A reply without a data object makes this throw into the outer catch, so no
                    // callback runs.
                    val data = response.data!!
                val address :Address?
                // Reads the "address" value according to its expected type
                address = if (data.has("address"))
                {
                    try {
                        // Each test compares fixed classes, so the same branch runs on every call;
                        // which one depends only on what Address is.
                        if (Address::class == Int::class) {
                    data.getIntOrNull("address") as Address?
                } else if (Address::class == String::class) {
                    data.getStringOrNull("address") as Address?
                } else if (Address::class == Boolean::class) {
                    data.getBooleanOrNull("address") as Address?
                } else if (Address::class == Long::class) {
                    data.getLongOrNull("address") as Address?
                } else if (Address::class == Double::class) {
                    data.getDoubleOrNull("address") as Address?
                } else if (Address::class == List::class) {
                    val typeReference = AddressTypeReference().type
                    val type: Class<*>? = if (typeReference is ParameterizedType) {
                        val typeArguments = typeReference.getActualTypeArguments()
                        // Removes a wildcard bound prefix from the type argument's text so that
                        // what remains can be passed to Class.forName.
                        Class.forName(typeArguments[0].toString().replace("? extends ",""))
                    } else
                        null
                    val listJsonArray = data.getJSONArrayOrNull("address")

                    // The element type is picked by substring of the class name: java.lang.Integer
                    // contains "Int" and yields an Int list, and names with neither "Int" nor
                    // "String" map each JSON object through the class's last public constructor.
                    if (type!!.getName().contains("Int"))
                        listJsonArray?.toList<Int>() as Address?
                    else if (type.getName().contains("String"))
                        listJsonArray?.toList<String>() as Address?
                    else
                        listJsonArray?.toList<JSONObject>()?.map { type.constructors.last().newInstance(it) } as Address?
                } else {
                    if (Address::class == JSONObject::class) {
                        data.getJSONOrNull("address") as Address?
                    } else if (Address::class == JSONArray::class) {
                        data.getJSONArrayOrNull("address") as Address?
                    } else {
                        val json = data.getJSONOrNull("address")
                        // When Address directly extends Model and the field holds a JSON object,
                        // that object goes to the last entry of its public constructors; otherwise
                        // the raw value is cast, giving null if it is not an Address.
                        if (Address::class.java.superclass == Model::class.java && json != null)
                            Address::class.java.constructors.last().newInstance(json) as Address
                        else
                            data.get("address") as? Address
                    }
                }
                    }catch (e:Exception){
                        e.printStackTrace()
                        null
                    }
                        }
                else
                    null

// Reflection or cast failures above leave address null, and a null address or address property
// makes this throw into the outer catch, skipping success.
success(address!!.address!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, error = error
        )
    }

}

/*
 * A singleton that gives the installer screens one method per v1 endpoint, all sent through a
 * single shared APIManager. Each method builds the path and parameters, hands the caller's error
 * callback straight to the manager, and on success reads one named field from the response's data
 * object through the private valueOf extension. valueOf turns JSON into primitives, lists or Model
 * objects by reflection. Results reach callers only through callbacks, and nothing is returned
 * directly.
 */
package com.melratec.installer.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddressLookup
import com.fenlevan.scorpionapp.data.models.installer.InstallerConfigResponse
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateCustomerRequest
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateUserRequest
import com.fenlevan.scorpionapp.data.models.installer.InstallerCreateVehicleRequest
import com.fenlevan.scorpionapp.data.models.installer.InstallerCustomerSearchResult
import com.fenlevan.scorpionapp.data.models.installer.InstallerFitter
import com.fenlevan.scorpionapp.data.models.installer.InstallerUnit
import com.fenlevan.scorpionapp.data.models.installer.VTSTag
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
import com.melratec.installer.InstallerApp
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

object InstallerRepository {

    /**
     * Declared as var, so the manager can be replaced; every method below reads this property each
     * time it is called.
     */
    var apiManager = APIManager(object : APIManagerDataProvider {
        // The provider reads InstallerApp each time the manager asks, so later changes to the base
        // URL or token are seen without rebuilding the manager.
        override fun getBaseUrl(): String {
            return InstallerApp.baseUrl
        }

        override fun getToken(): String? {
            return InstallerApp.token
        }
    }, false)

    /**
     * The unit id goes into the path, and the tag list is read from the "vtsTags" field of data.
     */
    fun getTags(unitId: Int, success: (List<VTSTag>) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.GET, path = "v1/installer/tags/${unitId}",
            success =  {
                success(it.data?.valueOf<List<VTSTag>>("vtsTags")!!)
            }, error = error
        )
    }

    /**
     * The search text is sent as a "query" parameter, and the matches come from "customers".
     */
    fun getCustomers(query: String, success: (List<InstallerCustomerSearchResult>) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.GET, path = "v1/installer/customers/", params = mapOf("query" to query),
            success =  {
                success(it.data?.valueOf<List<InstallerCustomerSearchResult>>("customers")!!)
            }, error = error
        )
    }

    /**
     * The only lookup whose callback accepts null: if "unit" is missing or cannot be built,
     * success receives null and error is not called.
     */
    fun getUnit(id: String, success: (InstallerUnit?) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.GET, path = "v1/installer/units/${id}",
            success =  {
                success(it.data?.valueOf<InstallerUnit>("unit"))
            }, error = error
        )
    }

    /**
     * The whole data object goes to InstallerConfigResponse's constructor rather than a single
     * field being picked out of it.
     */
    fun getModuleOptions(success: (InstallerConfigResponse) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.GET, path = "v1/installer/vehicles/options",
            success =  {
                success(InstallerConfigResponse(it.data!!))
            }, error = error
        )
    }

    fun createCustomer(request: InstallerCreateCustomerRequest, success: (InstallerCustomerSearchResult) -> Unit, error: ((APIError) -> Unit)?) {
        // The request's toJSON output becomes the body, and the created record is read from
        // "customer".
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.POST, path = "v1/installer/customers", params = request.toJSON()!!,
            success =  {
                success(it.data?.valueOf<InstallerCustomerSearchResult>("customer")!!)
            }, error = error
        )
    }

    fun createUser(request: InstallerCreateUserRequest, success: (InstallerCustomerSearchResult) -> Unit, error: ((APIError) -> Unit)?) {
        // Returns the same result type as createCustomer, but it is read from the "user" field.
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.POST, path = "v1/installer/customers/user", params = request.toJSON()!!,
            success =  {
                success(it.data?.valueOf<InstallerCustomerSearchResult>("user")!!)
            }, error = error
        )
    }

    /**
     * The response body is ignored, and success always receives true once the manager reports
     * success.
     */
    fun createVehicle(request: InstallerCreateVehicleRequest, success: (Boolean) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.POST, path = "v1/installer/vehicles", params = request.toJSON()!!,
            success =  {
                success(true)
            }, error = error
        )
    }

    /**
     * Uses the dealership path rather than the installer one, and the list comes from "users".
     */
    fun getFitters(success: (List<InstallerFitter>) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.GET, path = "v1/dealership/fitters",
            success =  {
                success(it.data?.valueOf<List<InstallerFitter>>("users")!!)
            }, error = error
        )
    }

    /**
     * The postcode is put into the path exactly as given, and the matches come from "addresses".
     */
    fun getAddress(postcode: String, success: (List<InstallerAddressLookup>) -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.GET, path = "v1/installer/address/lookup/${postcode}",
            success =  {
                success(it.data?.valueOf<List<InstallerAddressLookup>>("addresses")!!)
            }, error = error
        )
    }

    /**
     * series is sent as "interest_type", and businessName may be null when it is passed to jsonOf;
     * success takes no arguments.
     */
    fun contact(name: String, series: String, businessName: String?, phone: String, email: String, success: () -> Unit, error: ((APIError) -> Unit)?) {
        apiManager.request(isAPIV1 = true, method = APIRequestMethod.POST, path = "v1/contact/register-interest", params = jsonOf(
            "name" to name, "interest_type" to series, "telephone" to phone,
            "email" to email, "business_name" to businessName),
            success =  { success() }, error = error
        )
    }

    // Reads the value under the key as T: primitives directly, lists element by element,
    // Model subclasses through their last public constructor. Any failure yields null.
    private inline fun <reified T> JSONObject.valueOf(key: String): T? {
        // A missing key returns null at once, before any conversion is tried.
        if (!has(key)) return null
        try {
            // T is reified, so its class can be compared here; for any List<X> the erased class is
            // List::class, whatever X is.
            return when (T::class) {
                Int::class -> getIntOrNull(key) as T?
                String::class -> getStringOrNull(key) as T?
                Boolean::class -> getBooleanOrNull(key) as T?
                Long::class -> getLongOrNull(key) as T?
                Double::class -> getDoubleOrNull(key) as T?
                List::class -> {
                    // Subclassing TypeReference keeps the full generic type; for example,
                    // List<InstallerFitter> gives a ParameterizedType whose first argument names
                    // InstallerFitter.
                    val type = object : TypeReference<T>() {}.type
                    val c = if (type is ParameterizedType) {
                        // The "? extends " prefix is removed so that a wildcard argument's text
                        // becomes a class name that Class.forName can load.
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        null
                    }
                    val array = getJSONArrayOrNull(key)
                    when {
                        // The test is a substring match on the fully qualified name:
                        // java.lang.Integer and java.lang.String keep the raw elements from
                        // toList, and any other class has each element cast to JSONObject and
                        // passed to its last public constructor.
                        c!!.name.contains("Int") -> array?.toList() as T?
                        c.name.contains("String") -> array?.toList() as T?
                        else -> array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                    }
                }
                // JSONObject and JSONArray values come back as stored, with no conversion.
                JSONObject::class -> getJSONOrNull(key) as T?
                JSONArray::class -> getJSONArrayOrNull(key) as T?
                else -> {
                    val obj = getJSONOrNull(key)
                    // Only classes whose direct superclass is Model are built, through their last
                    // constructor; anything else falls back to the raw value cast with as?, which
                    // gives null when the type does not match.
                    if (T::class.java.superclass == Model::class.java && obj != null) {
                        T::class.java.constructors.last().newInstance(obj) as T
                    } else {
                        get(key) as? T
                    }
                }
            }
        } catch (e: Exception) {
            // Reflection and cast failures are printed and swallowed, so the method then reaches
            // the final return null.
            e.printStackTrace()
        }
        return null
    }
}

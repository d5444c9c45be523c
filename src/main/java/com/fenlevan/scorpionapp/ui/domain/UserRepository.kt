/*
 * Sends the user-account requests (profile update, password change, privacy and terms acceptance,
 * fetch by id) as v1 calls through the injected API manager, passing each error callback straight
 * through. On success, most calls turn the response's data object into a User by reading its
 * "user" key with valueOf, which picks a JSON getter or constructor from the reified target type.
 * acceptPrivacy and acceptTerms read the signed-in user's id from Injector settings, so a user
 * must be stored there before they run.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.User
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
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.fullDate
import com.melratec.utils.getCalendar
import java.lang.reflect.ParameterizedType
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

object UserRepository {
    fun updateUser(user: User, success: (User) -> Unit, error: ((APIError) -> Unit)?) {
        // Distance units are sent as text: MILES becomes "miles" and any other value becomes
        // "kilometers". If the response lacks a readable "user", valueOf returns null and the !!
        // throws inside the success lambda.
        Injector.instance.apiManager.request(isAPIV1 = true, method = APIRequestMethod.PUT, path = "v1/users/${user.id}", params = jsonOf(
            "first_name" to user.firstName,
            "last_name" to user.lastName,
            "email" to user.email,
            "timezone" to user.timezone,
            "distance_units" to if (user.distanceUnits == User.DistanceUnits.MILES) "miles" else "kilometers",
            "mobile_phone" to user.mobilePhone,
            "volume_units" to user.volumeUnits
        ), success = { apiResponse ->
            success(valueOf<User>(apiResponse.data, "user")!!)
        }, error = error)
    }

    /**
     * The response body is ignored; success only signals that the request completed.
     */
    fun updatePassword(current: String, new: String, success: () -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(
            isAPIV1 = true,
            method = APIRequestMethod.PUT,
            path = "v1/users/${Injector.instance.settings.user?.id}/update-password",
            params = jsonOf(
                "current_pwd" to current,
                "new_pwd" to new
            ),
            success = { success() },
            error = error
        )
    }

    fun acceptPrivacy(success: (User) -> Unit, error: ((APIError) -> Unit)?) {
        // Stamps privacy_policy with the current time as formatted by fullDate; the !! throws when
        // no user is stored in settings.
        Injector.instance.apiManager.request(isAPIV1 = true, method = APIRequestMethod.PUT, path = "v1/users/${Injector.instance.settings.user!!.id}", params = jsonOf(
            "privacy_policy" to fullDate(getCalendar(Date()))
        ), success = { apiResponse ->
            success(valueOf<User>(apiResponse.data, "user")!!)
        }, error = error)
    }

    fun acceptTerms(success: (User) -> Unit, error: ((APIError) -> Unit)?) {
        // Same request shape as acceptPrivacy, but it sets terms_policy instead.
        Injector.instance.apiManager.request(isAPIV1 = true, method = APIRequestMethod.PUT, path = "v1/users/${Injector.instance.settings.user!!.id}", params = jsonOf(
            "terms_policy" to fullDate(getCalendar(Date()))
        ), success = { apiResponse ->
            success(valueOf<User>(apiResponse.data, "user")!!)
        }, error = error)
    }

    fun getUser(userId: String, success: (User) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(isAPIV1 = true, method = APIRequestMethod.GET, path = "v1/users/${userId}", success = { apiResponse ->
            success(valueOf<User>(apiResponse.data, "user")!!)
        }, error = error)
    }

    /* Reads the value under [key] as T; null when missing or when conversion fails */
    private inline fun <reified T> valueOf(data: JSONObject?, key: String): T? {
        // A missing key and a null data object both give null without touching the type dispatch.
        if (data == null || !data.has(key)) return null
        return try {
            // Generics are erased here, so any List<X> target lands in the List branch and its
            // element type is recovered below.
            when (T::class) {
                Int::class -> data.getIntOrNull(key) as T?
                String::class -> data.getStringOrNull(key) as T?
                Boolean::class -> data.getBooleanOrNull(key) as T?
                Long::class -> data.getLongOrNull(key) as T?
                Double::class -> data.getDoubleOrNull(key) as T?
                List::class -> {
                    // The anonymous TypeReference subclass keeps the full generic type. For
                    // Kotlin's covariant List this argument appears as "? extends X", so the
                    // prefix is stripped before the class is loaded by name.
                    val type = object : TypeReference<T>() {}.type
                    val c = (if (type is ParameterizedType) {
                        Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                    } else {
                        // A non-parameterized type makes this !! throw, and the catch below turns
                        // that into null.
                        null
                    })!!
                    val array = data.getJSONArrayOrNull(key)
                    // Matching is by substring of the element class name, e.g. java.lang.Integer
                    // contains "Int". Such lists and String lists return the raw toList result
                    // without conversion.
                    if (c.name.contains("Int")) {
                        array?.toList() as T?
                    } else if (c.name.contains("String")) {
                        array?.toList() as T?
                    } else {
                        // Each element must be a JSONObject and is passed to the element class's
                        // last constructor; any other element type throws and yields null.
                        array?.toList()?.map { c.constructors.last().newInstance(it as JSONObject) } as T?
                    }
                }
                JSONObject::class -> data.getJSONOrNull(key) as T?
                JSONArray::class -> data.getJSONArrayOrNull(key) as T?
                else -> {
                    val obj = data.getJSONOrNull(key)
                    // Only classes whose direct superclass is Model are built from the JSON
                    // object; other types fall back to a checked cast of the raw value.
                    if (T::class.java.superclass == Model::class.java && obj != null) {
                        T::class.java.constructors.last().newInstance(obj) as T
                    } else {
                        data.get(key) as? T
                    }
                }
            }
        } catch (e: Exception) {
            // Every failure is logged and mapped to null, so callers using !! turn it into a
            // NullPointerException.
            e.printStackTrace()
            null
        }
    }
}

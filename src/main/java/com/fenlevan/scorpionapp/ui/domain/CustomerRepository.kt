/*
 * Fetches a customer by id, from the local cache when it can and otherwise over the API, and sends
 * one display setting back to the server. getCustomer checks CustomersLocalDataSource first and
 * calls success at once on a hit. Otherwise it issues a GET, turns the response's "customer" field
 * into a Customer, caches it and then calls success. Request failures go straight to the caller's
 * error callback, and a reply without a usable customer becomes APIError.invalidResponse().
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.CustomersLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.Customer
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

import java.lang.reflect.ParameterizedType

import kotlin.reflect.KClass

import org.json.JSONArray
import org.json.JSONObject

object CustomerRepository {

    fun getCustomer(id: Int, success: (Customer) -> Unit, error: ((APIError) -> Unit)?) {

        // Try to use cached customer object
        val cachedObject = CustomersLocalDataSource.getObject(id)
        // Both conditions must hold: the settings must enable the cache and the id must be
        // present, otherwise the network path runs even if an object was found.
        if (CustomersLocalDataSource.isCached(Injector.instance.settings) && cachedObject != null) {
            success(cachedObject)
            return
        }

        // The caller's error callback is passed through unchanged, so request failures reach it
        // without going through the parsing below.
        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/customers/$id",
            {
                val data = it.data
                var customer: Customer? = null
                if (data != null && data.has("customer")) {
                    try {
                        // Generic value extraction, resolved for the Customer type
                        val kClass: KClass<*> = Customer::class
                        // The branch is chosen by comparing the target class with fixed types, and
                        // any class not listed falls to the else branch.
                        customer = when (kClass) {
                            Int::class -> data.getIntOrNull("customer") as Customer?
                            String::class -> data.getStringOrNull("customer") as Customer?
                            Boolean::class -> data.getBooleanOrNull("customer") as Customer?
                            Long::class -> data.getLongOrNull("customer") as Customer?
                            Double::class -> data.getDoubleOrNull("customer") as Customer?
                            List::class -> {
                                val type = object : TypeReference<Customer>() {}.type
                                val c = if (type is ParameterizedType) {
                                    // The element class name is the first type argument with any
                                    // "? extends " prefix removed, so Class.forName receives a
                                    // plain class name.
                                    Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", ""))
                                } else {
                                    null
                                }
                                val array = data.getJSONArrayOrNull("customer")
                                if (c!!.name.contains("Int")) {
                                    array?.toList() as Customer?
                                } else if (c.name.contains("String")) {
                                    array?.toList() as Customer?
                                } else {
                                    // Each array item is passed to the element class's last public
                                    // constructor, giving one new instance per item.
                                    array?.toList()?.map { item -> c.constructors.last().newInstance(item) } as Customer?
                                }
                            }
                            JSONObject::class -> data.getJSONOrNull("customer") as Customer?
                            JSONArray::class -> data.getJSONArrayOrNull("customer") as Customer?
                            else -> {
                                val jsonObj = data.getJSONOrNull("customer")
                                // The JSON object goes through the last public constructor only
                                // when Customer directly extends Model, otherwise the raw value is
                                // cast.
                                if (Customer::class.java.superclass == Model::class.java && jsonObj != null) {
                                    Customer::class.java.constructors.last().newInstance(jsonObj) as Customer
                                } else {
                                    // The safe cast yields null for a value of another type, which
                                    // leads to the invalidResponse error below.
                                    data.get("customer") as? Customer
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Parse exceptions are logged, leaving customer null.
                        e.printStackTrace()
                    }
                }

                // Without a customer, error is called instead of success.
                if (customer == null) {
                    error?.invoke(APIError.invalidResponse())
                    // Returning here skips both caching and success, so a null customer is never
                    // stored.
                    return@request
                }
                // The customer is cached before success runs, so a later call can be answered
                // locally when caching is enabled.
                CustomersLocalDataSource.addObject(customer, Injector.instance.settings)

                success(customer)
            },
            error)
    }


    fun updateShowSpeed(showSpeed: Boolean, success: (() -> Unit)?, error: ((APIError) -> Unit)?) {
        // The body holds the single key show_map_speed, set to the given flag.
        Injector.instance.apiManager.request(true, APIRequestMethod.PUT, "v1/customers/",
            jsonOf("show_map_speed" to showSpeed),
            {
                // success takes no arguments, so the server's reply is not read, and a null
                // success is skipped.
                success?.also { it() }
            },
            error)
    }

}

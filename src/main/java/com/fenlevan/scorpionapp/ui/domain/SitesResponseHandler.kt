/*
 * Turns an API response into a list of sites and hands the result to one of two callbacks. The
 * handler reads the response's "data" object, then builds Site objects by reflection from its
 * "site_accounts" array. A missing key or a parse failure at either step gives an empty list.
 * Fitter and dealer sites then get the first configured brand, the list is filtered to configured
 * brands, and driver sites get fixed URLs. No state is kept between calls.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.data.util.TypeReference
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.App
import com.melratec.utils.splitBuildConfigArray
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implemented as a function from APIResponse to Unit, so it can be passed wherever such a callback
 * is expected; each invocation runs exactly one of wrongSite or success.
 */
internal class SitesResponseHandler(private val wrongSite: (Site) -> Unit, private val success: (List<Site>) -> Unit) : (APIResponse) -> Unit {
    override fun invoke(data: APIResponse) {
        val sitesResponse = data.data
        // A null payload, or one without a "data" key, gives a null response, which later becomes
        // an empty site list.
        val response = if (sitesResponse != null && sitesResponse.has("data")) {
            try {
                // The subject is JSONObject::class, so the JSONObject branch matches and the
                // result is "data" read as a JSON object, or null.
                when (JSONObject::class) {
                    Int::class -> sitesResponse.getIntOrNull("data")
                    String::class -> sitesResponse.getStringOrNull("data")
                    Boolean::class -> sitesResponse.getBooleanOrNull("data")
                    Long::class -> sitesResponse.getLongOrNull("data")
                    Double::class -> sitesResponse.getDoubleOrNull("data")

                    List::class -> {
                        val type = object : TypeReference<JSONObject>() {}.type
                        val listType = if (type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null
                        val jsonArray = sitesResponse.getJSONArrayOrNull("data")
                        when {
                            listType!!.name.contains("Int") -> jsonArray?.toList<Int>()
                            listType.name.contains("String") -> jsonArray?.toList<String>()
                            else -> jsonArray?.toList<JSONObject>()?.map { jsonObject -> listType.constructors.last().newInstance(jsonObject) }
                        }
                    }

                    JSONObject::class -> sitesResponse.getJSONOrNull("data")
                    JSONArray::class -> sitesResponse.getJSONArrayOrNull("data")
                    else -> {
                        val json = sitesResponse.getJSONOrNull("data")
                        if (JSONObject::class.java.superclass == Model::class.java && json != null) JSONObject::class.java.constructors.last().newInstance(json)
                        else sitesResponse.get("data") as? JSONObject
                    }
                } as JSONObject?
            } catch (e: Exception) {
                // Errors are printed and swallowed, so a malformed payload is handled the same as
                // a missing one.
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        val sites: List<Site> = if (response != null) {
            if (response.has("site_accounts")) {
                try {
                    // The subject is List::class, so the List branch runs: the element type of
                    // List<Site> is recovered through TypeReference, and each JSONObject in
                    // "site_accounts" is passed to the last constructor of that class.
                    when (List::class) {
                        Int::class -> response.getIntOrNull("site_accounts")
                        String::class -> response.getStringOrNull("site_accounts")
                        Boolean::class -> response.getBooleanOrNull("site_accounts")
                        Long::class -> response.getLongOrNull("site_accounts")
                        Double::class -> response.getDoubleOrNull("site_accounts")

                        List::class -> {
                            val type = object : TypeReference<List<Site>>() {}.type
                            // The string form of a wildcard type argument starts with "? extends
                            // ", which is removed so Class.forName receives a bare class name.
                            val listType = if (type is ParameterizedType) Class.forName(type.actualTypeArguments.first().toString().replace("? extends ", "")) else null
                            val jsonArray = response.getJSONArrayOrNull("site_accounts")
                            when {
                                listType!!.name.contains("Int") -> jsonArray?.toList<Int>()
                                listType.name.contains("String") -> jsonArray?.toList<String>()
                                else -> jsonArray?.toList<JSONObject>()?.map { jsonObject -> listType.constructors.last().newInstance(jsonObject) }
                            }
                        }

                        JSONObject::class -> response.getJSONOrNull("site_accounts")
                        JSONArray::class -> response.getJSONArrayOrNull("site_accounts")
                        else -> {
                            val json = response.getJSONOrNull("site_accounts")
                            if (List::class.java.superclass == Model::class.java && json != null) List::class.java.constructors.last().newInstance(json)
                            else response.get("site_accounts") as? List<*>
                        }
                    } as List<Site>?
                } catch (e: Exception) {
                    // Any reflection or cast error ends here and leaves sites empty.
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        } else {
            null
        } ?: emptyList()
        val brands = "[fleet,driver,unbranded,uae]".splitBuildConfigArray()
        // Fitter and dealer sites are rebranded before filtering, so the brand check below keeps
        // them whatever brand the server sent.
        sites.forEach { site -> if (site.userType == "fitter" || site.userType == "dealer") site.brand = brands.first() }
        val listsite = sites
            .filter { site -> brands.contains(site.brand) }
        // wrongSite gets the first site only when the server returned sites but none has a
        // configured brand. For example, two sites with unknown brands give wrongSite(first),
        // while an empty response still reaches success with an empty list.
        if (listsite.isEmpty() && sites.isNotEmpty()) wrongSite(sites.first())
        else {
            // Sites are changed in place, so success receives the same objects with these URLs
            // already set.
            listsite.forEach { site ->
                if (site.userType == "driver") {
                    site.apiUrl = "driver.fleet.example"
                    site.logoUrl = "https://assets.example/sso/logo_driver.png"
                }
                if ("SAFEANDSOUND" == "FLEETCORE" && site.brand == "fleetcore") if (App.countryCode.uppercase() == "CA") site.logoUrl = "https://assets.example/sso/logo_partner_ca.png"
                // This assignment runs for every kept site and replaces any logo set above,
                // including the driver logo.
                if ("https://assets.example/sso/logo_brand.png".isNotEmpty()) site.logoUrl = "https://assets.example/sso/logo_brand.png"
            }

            // Receives the filtered list, which can be empty.
            success(listsite)
        }
    }
}

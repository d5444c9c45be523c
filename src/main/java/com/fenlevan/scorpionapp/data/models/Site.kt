/*
 * Wraps a site record from a JSONObject, passing it to Model and copying each known key into a
 * nullable, mutable property. A missing key leaves its property null, and so does a read that
 * throws, after its stack trace is printed, so one bad field does not stop construction. toJSON
 * writes the properties back under the same keys they were read from, and isInstaller is true only
 * when userType is "fitter" or "dealer".
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.data.util.jsonOf
import org.json.JSONObject

class Site(json: JSONObject): Model(json) {

    /// Attributes

    var accountId : Int?     = if (json.has("account_id")) try { json.getIntOrNull("account_id") } catch(e: Exception) { e.printStackTrace(); null } else null
    /**
     * Each property checks json.has first and catches exceptions from its own getter, so a failure
     * affects only that property.
     */
    var service   : String?  = if (json.has("service"))    try { json.getStringOrNull("service") } catch(e: Exception) { e.printStackTrace(); null } else null
    var name      : String?  = if (json.has("name"))       try { json.getStringOrNull("name") }  catch(e: Exception) { e.printStackTrace(); null } else null
    var apiUrl    : String?  = if (json.has("api_url"))    try { json.getStringOrNull("api_url") }  catch(e: Exception) { e.printStackTrace(); null } else null
    /**
     * The key read here is "url", not "web_url", and toJSON writes webUrl back under "url", so
     * both sides must change together.
     */
    var webUrl    : String?  = if (json.has("url"))        try { json.getStringOrNull("url") } catch(e: Exception) { e.printStackTrace(); null } else null
    var logoUrl   : String?  = if (json.has("logo_url"))   try { json.getStringOrNull("logo_url") } catch(e: Exception) { e.printStackTrace(); null } else null
    var env       : String? = if (json.has("env"))        try { json.getStringOrNull("env") }  catch(e: Exception) { e.printStackTrace(); null } else null
    var platform  : String? = if (json.has("platform"))    try { json.getStringOrNull("platform") }  catch(e: Exception) { e.printStackTrace(); null } else null
    var brand     : String? = if (json.has("brand"))       try { json.getStringOrNull("brand") }  catch(e: Exception) { e.printStackTrace(); null } else null
    var userType  : String? = if (json.has("user_type"))   try { json.getStringOrNull("user_type") }  catch(e: Exception) { e.printStackTrace(); null } else null
    /**
     * "ratsId" is camel case in both reading and toJSON, unlike the snake-case keys above, so it
     * must match the payload exactly.
     */
    var ratsId    : String? = if (json.has("ratsId"))      try { json.getStringOrNull("ratsId") }  catch(e: Exception) { e.printStackTrace(); null } else null

    /// Helpers

    val isInstaller get() = (userType == "fitter" || userType == "dealer")

    /// JSON

    override fun toJSON() = jsonOf(
        "account_id" to accountId,
        "service"    to service,
        "name"       to name,
        "api_url"    to apiUrl,
        "url"        to webUrl,
        "logo_url"   to logoUrl,
        "env"        to env,
        "platform"   to platform,
        "brand"      to brand,
        "user_type"  to userType,
        "ratsId"     to ratsId,
    )
}

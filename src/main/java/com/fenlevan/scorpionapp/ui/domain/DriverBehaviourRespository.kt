/*
 * Fetches driver-behaviour data from a remote API: aggregated scores per vehicle, and the journeys
 * of one vehicle within a date range. Each call signs a new HS256 JWT holding the current user's
 * id and sends a paged GET through the injected apiManager. It then unwraps the response's "data"
 * object and passes either a model to success or an APIError to error. A user must be set in
 * settings before either call, because the token reads it with !!.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyList
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScoreList
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.getUtc
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import org.json.JSONObject

object DriverBehaviourRespository {
    /**
     * A null page is sent as the text "null", because it goes through a string template.
     */
    fun getVehicles(
        page: Int? = 0,
        from:String,
        to:String,
        success: (BehaviourVehicleScoreList) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        // Pages hold at most 100 items, and the from and to values are converted to UTC before
        // being sent.
        Injector.getInstance().apiManager.request(
            "driver-style-api.example",
            buildJWSToken(),
            APIRequestMethod.GET, "api/v1/journeys",
            mapOf(
                "limit" to 100.toString(),
                "from" to getUtc(from),
                "to" to getUtc(to)
            ).plus(Pair("page", "$page")),
            null,
            {
                // An exception from getJSONOrNull is printed and treated as missing data, so the
                // caller gets error rather than a crash.
                val data: JSONObject? = it.data?.let { json ->
                    if (json.has("data")) {
                        try {
                            json.getJSONOrNull("data")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                }
                // optJSONObject gives null when the key is absent or is not an object.
                val result: JSONObject? = data?.optJSONObject("aggregated_scores")
                // Without the scores, error is called instead of success.
                if (result == null) {
                    error?.invoke(APIError.invalidResponse())
                    // This return leaves only the callback lambda, which skips success.
                    return@request
                }

                val vehicleScoreList = BehaviourVehicleScoreList(result)

                success(vehicleScoreList)
            }, error
        )
    }

    fun getVehicleJourneys(
        vehicleId: Int,
        page: Int? = 0,
        from:String,
        to:String,
        success: (BehaviourVehicleJourneyList) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
        Injector.getInstance().apiManager.request(
            "driver-style-api.example",
            buildJWSToken(),
            APIRequestMethod.GET, "api/v1/vehicles/${vehicleId}",
            mapOf(
                "limit" to 100.toString(),
                "from" to getUtc(from),
                "to" to getUtc(to)
            ).plus(Pair("page", "$page")),
            null,
            {
                // Unlike getVehicles, this passes the whole "data" object to the model without
                // looking for a nested key.
                val result: JSONObject? = it.data?.let { json ->
                    if (json.has("data")) {
                        try {
                            json.getJSONOrNull("data")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                }

                // Without the data, error is called instead of success.
                if (result == null) {
                    error?.invoke(APIError.invalidResponse())
                    return@request
                }
                val vehicleJourneyList = BehaviourVehicleJourneyList(result)

                success(vehicleJourneyList)
            }, error
        )
    }

    /**
     * A token is built for every request, with the same issuer and audience, and the user id and
     * key nested under "payload".
     */
    private fun buildJWSToken(): String {
        val token = Jwts.builder()
            .setIssuer("scorpion_driver_style_api")
            .setAudience("scorpion_driver_style_api")
            .addClaims(
                mapOf(
                    "payload" to mapOf(
                        "user_id" to Injector.getInstance().settings.user!!.id,
                        "api_key" to "YOUR_DRIVER_STYLE_API_KEY"
                    )
                )
            )
            .signWith(SignatureAlgorithm.HS256, "YOUR_DRIVER_STYLE_API_SECRET".toByteArray(Charsets.UTF_8))
            .compact()

        return token
    }
}

package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyList
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScoreList
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.getUtc
import org.json.JSONObject
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object DriverBehaviourRespository {
    fun getVehicles(
        page: Int? = 0,
        from:String,
        to:String,
        success: (BehaviourVehicleScoreList) -> Unit,
        error: ((APIError) -> Unit)?
    ) {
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
                val result: JSONObject? = data?.getJSONObject("aggregated_scores")

                val vehicleScoreList = BehaviourVehicleScoreList(result!!)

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

                val vehicleJourneyList = BehaviourVehicleJourneyList(result!!)

                success(vehicleJourneyList)
            }, error
        )
    }

    /**
     * An HS256 token signed directly with HMAC-SHA256, since the JWT library refuses secrets
     * shorter than 256 bits.
     */
    private fun buildJWSToken(): String {
        val claims = JSONObject(
            mapOf(
                "iss" to "scorpion_driver_style_api",
                "aud" to "scorpion_driver_style_api",
                "payload" to mapOf(
                    "user_id" to Injector.getInstance().settings.user!!.id,
                    "api_key" to "YOUR_DRIVER_STYLE_API_KEY"
                )
            )
        )
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val unsigned = encoder.encodeToString(JSONObject(mapOf("alg" to "HS256", "typ" to "JWT")).toString().toByteArray(Charsets.UTF_8)) +
                "." + encoder.encodeToString(claims.toString().toByteArray(Charsets.UTF_8))
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("YOUR_DRIVER_STYLE_API_SECRET".toByteArray(Charsets.UTF_8), "HmacSHA256"))

        return unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.toByteArray(Charsets.UTF_8)))
    }
}

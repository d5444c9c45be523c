/*
 * Builds a payment charge from a JSON object shaped like {"id": ..., "attributes": {...}}, reading
 * the top-level id and then each field inside attributes in the init block. Every field follows
 * one pattern: a missing key leaves it null, otherwise a typed getter from data.util reads it, and
 * any exception from that getter is printed and turned into null, so one bad field does not stop
 * the others. The id, amount and nickname properties fulfil PaymentsBasePlan.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull

import org.json.JSONObject

/**
 * The same raw JSON is also passed to the Model constructor; the init block below is the only
 * place these fields get filled.
 */
class PaymentsCharge(json: JSONObject): Model(json),PaymentsBasePlan {
    /**
     * These initialisers run before the init block because they are declared above it; moving them
     * below init would reset the parsed values back to null.
     */
    override var id: String? = null
    var active: Boolean? = null
    override var amount: Int? = null
    var billingCycle: String? = null
    var brand: String? = null
    var currency: String? = null
    var monitored: Boolean? = null
    override var nickname : String? = null
    var paypalId: String? = null
    var productId: Int? = null
    var textAmount: Int? = null
    var taxPercentage: Int? = null
    var type: String? = null




    /**
     * Example: {"id":"c7","attributes":{"amount":1200,"currency":"eur"}} sets id, amount and
     * currency through the getters and leaves the other ten attribute fields null, since their
     * keys are absent.
     */
    init{
        id = if(!json.has("id")){null}else{
            try {
                json.getStringOrNull("id")
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }

        // A missing attributes key or a getter failure gives null here rather than an exception.
        val attributes = if(json.has("attributes")){
            try {
                json.getJSONOrNull("attributes")
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }else{null}

        // The !! means construction only succeeds when attributes is present and non-null;
        // otherwise a NullPointerException leaves this constructor, unlike the per-field getter
        // failures, which are caught.
        active = if(!attributes!!.has("active")){null}else{
            try{
                attributes.getBooleanOrNull("active")
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }
        // From here each field repeats the has/try/getter pattern; adding a field means adding a
        // property above init and one more block here with its key.
        attributes.let {
            amount = if(!attributes.has("amount")){null}else {
                try {
                    attributes.getIntOrNull("amount")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            billingCycle = if (!attributes.has("billingCycle")) {
                null
            } else {
                try {
                    attributes.getStringOrNull("billingCycle")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            brand = if (!attributes.has("brand")) {
                null
            } else {
                try {
                    attributes.getStringOrNull("brand")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            currency = if (!attributes.has("currency")) {
                null
            } else {
                try {
                    attributes.getStringOrNull("currency")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            monitored = if (!attributes.has("monitored")) {
                null
            } else {
                try {
                    attributes.getBooleanOrNull("monitored")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            nickname = if (!attributes.has("nickname")) {
                null
            } else {
                try {
                    attributes.getStringOrNull("nickname")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            paypalId = if (!attributes.has("paypalId")) {
                null
            } else {
                try {
                    attributes.getStringOrNull("paypalId")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            productId = if (!attributes.has("productId")) {
                null
            } else {
                try {
                    attributes.getIntOrNull("productId")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            textAmount = if (!attributes.has("textAmount")) {
                null
            } else {
                try {
                    attributes.getIntOrNull("textAmount")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            taxPercentage = if (!attributes.has("taxPercentage")) {
                null
            } else {
                try {
                    attributes.getIntOrNull("taxPercentage")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            type = if (!attributes.has("type")) {
                null
            } else {
                try {
                    attributes.getStringOrNull("type")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

    }

    /**
     * Always returns null, so a charge yields no JSON form through this method.
     */
    override fun toJSON(): JSONObject? {
        return null
    }
}

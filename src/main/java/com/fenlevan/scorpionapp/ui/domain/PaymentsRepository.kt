/*
 * Each function makes one request to a payments endpoint through the shared API manager. It passes
 * the parsed result, or nothing, to success, and failures go to the caller's error callback. GET
 * calls send their inputs as query parameters, while POST calls send a JSON body built with
 * jsonOf. Single objects are read with !!, so a response missing the expected key throws; the list
 * calls fall back to an empty list.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.PaymentsCharge
import com.fenlevan.scorpionapp.data.models.PaymentsCustomer
import com.fenlevan.scorpionapp.data.models.PaymentsPlan
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.Injector
import org.json.JSONObject

/**
 * The signed-in user's payments customer, the plans and charges on offer, and their purchase.
 */
object PaymentsRepository {

    fun getCustomer(success: (PaymentsCustomer) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/payments/customer",
            { success(it.data.valueOf<PaymentsCustomer>("customer")!!) },
            error)
    }

    /**
     * The reply is read under the same customer key as in getCustomer, so both callbacks receive
     * the same shape.
     */
    fun createCustomer(email: String, success: (PaymentsCustomer) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(true, APIRequestMethod.POST, "v1/payments/customer",
            jsonOf("email" to email),
            { success(it.data.valueOf<PaymentsCustomer>("customer")!!) },
            error)
    }

    /**
     * brand and cat go out as query parameters, the same pair that getCharges sends.
     */
    fun getPlans(brand: String, cat: String, success: (List<PaymentsPlan>) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/payments/plans",
            mapOf("brand" to brand, "cat" to cat),
            { success(it.data.valueOf<List<PaymentsPlan>>("plans") ?: listOf()) },
            error)
    }

    /**
     * A response without a charges key gives success an empty list.
     */
    fun getCharges(brand: String, cat: String, success: (List<PaymentsCharge>) -> Unit, error: ((APIError) -> Unit)?) {
        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/payments/charges",
            mapOf("brand" to brand, "cat" to cat),
            { success(it.data.valueOf<List<PaymentsCharge>>("charges") ?: listOf()) },
            error)
    }

    /**
     * Subscribes the unit to the plan, paid with the card; the coupon code may be null.
     */
    fun newSubscription(planId: String, unitId: String, registration: String, cardId: String, couponCode: String?,
                        success: () -> Unit, error: ((APIError) -> Unit)?) {
        // The five values go into the JSON body under snake_case keys. The response is not read.
        Injector.instance.apiManager.request(true, APIRequestMethod.POST, "v1/payments/subscription",
            jsonOf(
                "plan_id" to planId,
                "unit_id" to unitId,
                "registration" to registration,
                "card_id" to cardId,
                "coupon_code" to couponCode
            ),
            { success() },
            error)
    }

    /**
     * A one-off charge for the unit, paid by the customer's stored payment method.
     */
    fun newCharge(chargeId: Int, unitId: Int, customerId: Int, success: () -> Unit, error: ((APIError) -> Unit)?) {
        // The ids here are Ints, whereas newSubscription takes its ids as Strings.
        Injector.instance.apiManager.request(true, APIRequestMethod.POST, "v1/payments/charge",
            jsonOf(
                "charge_id" to chargeId,
                "unit_id" to unitId,
                "customer_id" to customerId
            ),
            { success() },
            error)
    }

    /**
     * The raw ephemeral key JSON the billing service's session asks for.
     */
    fun getEphemeralKey(stripeId: String, apiVersion: String, success: (String) -> Unit, error: ((APIError) -> Unit)?) {
        // The stripeId argument is sent under customer_id. The key object is turned back into JSON
        // text, so success gets a String rather than a JSONObject.
        Injector.instance.apiManager.request(true, APIRequestMethod.POST, "v1/payments/ephemeral-key",
            jsonOf("customer_id" to stripeId, "api_version" to apiVersion),
            { success(it.data.valueOf<JSONObject>("ephemeral_key")!!.toString()) },
            error)
    }
}

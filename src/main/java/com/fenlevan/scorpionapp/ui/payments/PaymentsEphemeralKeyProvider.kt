/*
 * Bridges Stripe's ephemeral key provider to the payments repository: each key request fetches the
 * key for this customer and API version, then reports either the key or the failure to the
 * listener.
 */
package com.fenlevan.scorpionapp.ui.payments

import com.fenlevan.scorpionapp.ui.domain.PaymentsRepository
import com.stripe.android.EphemeralKeyProvider
import com.stripe.android.EphemeralKeyUpdateListener

/**
 * Fetches the ephemeral key of the payments customer with this Stripe id.
 */
class PaymentsEphemeralKeyProvider(private val stripeId: String) : EphemeralKeyProvider {

    override fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener) {
        PaymentsRepository.getEphemeralKey(stripeId, apiVersion, {
            keyUpdateListener.onKeyUpdate(it)
        }, {
            // A failure without a message is reported with an empty string.
            keyUpdateListener.onKeyUpdateFailure(it.statusCode, it.message ?: "")
        })
    }
}

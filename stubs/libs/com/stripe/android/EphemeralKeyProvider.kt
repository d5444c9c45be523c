// Stand-in for Stripe's com.stripe.android.EphemeralKeyProvider (billing service, not served).
package com.stripe.android

interface EphemeralKeyProvider {
    fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener)
}

// Stand-in for Stripe's com.stripe.android.EphemeralKeyUpdateListener (billing service, not served).
package com.stripe.android

interface EphemeralKeyUpdateListener {
    fun onKeyUpdate(stripeResponseJson: String)
    fun onKeyUpdateFailure(responseCode: Int, message: String)
}

// Stand-in for Stripe's com.stripe.android.CustomerSession (billing service, not served): the
// session of one customer, which asks its key provider for an ephemeral key and keeps it.
package com.stripe.android

import android.content.Context

class CustomerSession private constructor(private val keyProvider: EphemeralKeyProvider) {

    var ephemeralKey: String? = null
        private set

    companion object {
        const val API_VERSION = "2020-03-02"

        var instance: CustomerSession? = null
            private set

        @JvmStatic
        fun initCustomerSession(context: Context, keyProvider: EphemeralKeyProvider) {
            instance = CustomerSession(keyProvider).also { session ->
                keyProvider.createEphemeralKey(API_VERSION, object : EphemeralKeyUpdateListener {
                    override fun onKeyUpdate(stripeResponseJson: String) {
                        session.ephemeralKey = stripeResponseJson
                    }

                    override fun onKeyUpdateFailure(responseCode: Int, message: String) {
                        session.ephemeralKey = null
                    }
                })
            }
        }
    }
}

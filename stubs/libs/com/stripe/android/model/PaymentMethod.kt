// Stand-in for Stripe's com.stripe.android.model.PaymentMethod (billing service, not served).
package com.stripe.android.model

class PaymentMethod(val id: String?)

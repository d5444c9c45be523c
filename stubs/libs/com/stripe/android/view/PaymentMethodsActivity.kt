// Stand-in for Stripe's com.stripe.android.view.PaymentMethodsActivity (billing service, not
// served): it shows nothing and answers at once, unpaid: no payment method is chosen.
package com.stripe.android.view

import android.app.Activity
import android.os.Bundle
import com.stripe.android.model.PaymentMethod

class PaymentMethodsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_OK, PaymentMethodsActivityStarter.Result(chosenPaymentMethod).toIntent())
        finish()
    }

    companion object {
        /**
         * The answer of the billing service. Nothing here or in the app sets it; only tests do.
         */
        @JvmField
        var chosenPaymentMethod: PaymentMethod? = null
    }
}

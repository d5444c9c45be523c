// Stand-in for Stripe's com.stripe.android.view.PaymentMethodsActivityStarter (billing service,
// not served): opens the payment methods screen and reads the card it answers with.
package com.stripe.android.view

import android.app.Activity
import android.content.Intent
import com.stripe.android.model.PaymentMethod

class PaymentMethodsActivityStarter(private val activity: Activity) {

    fun startForResult() {
        activity.startActivityForResult(Intent(activity, PaymentMethodsActivity::class.java), REQUEST_CODE)
    }

    /**
     * The payment method chosen on the payments screen; null when none was chosen.
     */
    class Result(val paymentMethod: PaymentMethod?) {

        fun toIntent(): Intent = Intent().putExtra(EXTRA_PAYMENT_METHOD_ID, paymentMethod?.id)

        companion object {
            private const val EXTRA_PAYMENT_METHOD_ID = "payment_method_id"

            @JvmStatic
            fun fromIntent(intent: Intent?): Result? = intent?.let {
                Result(it.getStringExtra(EXTRA_PAYMENT_METHOD_ID)?.let { id -> PaymentMethod(id) })
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 6000
    }
}

/*
 * Opens Stripe's payment methods picker for the customer given in the "stripeId" extra and returns
 * the chosen card's id to the caller; onCreate starts the session and the picker, and
 * onActivityResult reports back and finishes.
 */
package com.fenlevan.scorpionapp.ui.payments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melratec.utils.createIntent
import com.stripe.android.CustomerSession
import com.stripe.android.view.PaymentMethodsActivityStarter

class CardsManagerActivity() : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required; a missing value throws here.
        val id = intent.getStringExtra("stripeId")!!

        CustomerSession.initCustomerSession(
            this, PaymentsEphemeralKeyProvider(id))
        PaymentMethodsActivityStarter(this).startForResult()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == PaymentMethodsActivityStarter.REQUEST_CODE && data != null){
            val result = PaymentMethodsActivityStarter.Result.fromIntent(data)
            val card = result?.paymentMethod
            // Sends RESULT_OK even when no method was chosen, in which case "cardId" is null.
            setResult(Activity.RESULT_OK, createIntent(null,
                "cardId" to card?.id
            ))
            finish()
        }
    }

}

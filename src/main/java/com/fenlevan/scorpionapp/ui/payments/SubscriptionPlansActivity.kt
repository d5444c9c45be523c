/*
 * Shows the subscription plans and one-off charges that can be bought for a vehicle passed in the
 * launching intent, then runs the chosen purchase. onCreate parses the vehicle and sets up the
 * list so that a tapped item opens a card picker and then a confirmation view. It then starts
 * loadCustomer, which makes sure the customer has a stripe id before loadPlans fills the list.
 * Confirming sends the item to purchasePlan or purchaseCharge by its type. Both show a success
 * view and close the screen after two seconds, or show a generic error.
 */
package com.fenlevan.scorpionapp.ui.payments

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.widget.ProgressBar
import android.widget.TextView
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Coupon
import com.fenlevan.scorpionapp.data.models.PaymentsBasePlan
import com.fenlevan.scorpionapp.data.models.PaymentsCharge
import com.fenlevan.scorpionapp.data.models.PaymentsCustomer
import com.fenlevan.scorpionapp.data.models.PaymentsPlan
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.PaymentsRepository
import com.fenlevan.scorpionapp.ui.payments.views.SubscriptionConfirmView
import com.fenlevan.scorpionapp.ui.payments.views.SubscriptionSucessView
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.CallbackFragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getActivity
import com.melratec.utils.getColor
import com.melratec.utils.getText
import com.melratec.utils.setVisible
import com.melratec.utils.views.LoadingView
import org.json.JSONObject

class SubscriptionPlansActivity : BaseActivity() {
    lateinit var vehicle: Vehicle
    lateinit var customer: PaymentsCustomer
    val settings: SettingsManager = Injector.getInstance().settings

    companion object {
        const val VEHICLE_KEY = "vehicle"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription_plans)
        // The extra holds the vehicle as a JSON string, cast from its serializable form, and
        // Vehicle is built from it.
        val vehicleString = intent.getSerializableExtra(VEHICLE_KEY) as String
        vehicle = Vehicle(JSONObject(vehicleString))
        findViewById<TextView>(R.id.registration).text = vehicle.registration

        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter(R.layout.subscription_plan_list_item, { v ->
            SubscriptionPlanViewHolder(v)
        }, { plan ->
            // Let the user pick a card, then confirm the purchase with it
            CallbackFragment(CardsManagerActivity::class.java, arrayOf("stripeId" to settings.stripeId)) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    // Nothing happens unless the card picker returns RESULT_OK with a cardId, so
                    // cancelling leaves the list as it was.
                    data?.getStringExtra("cardId")?.let { cardId ->
                        showConfirm(plan, cardId)
                    }
                }
            }
        })
        // Rows alternate between white and the subscriptions background colour.
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAlternateBackground(Pair(R.color.md_white_1000.getColor(), R.color.subscriptions_background.getColor()))
        loadCustomer()
    }

    private fun loadCustomer() {
        findViewById<ProgressBar>(R.id.loading).setVisible(true)
        PaymentsRepository.getCustomer({
            customer = it
            // The stripe id is stored in settings because the card picker set up in onCreate reads
            // settings.stripeId.
            if (customer.stripeId != null) {
                settings.stripeId = customer.stripeId
                loadPlans()
            } else {
                // A customer with no stripe id gets one created from the signed-in user's email,
                // which must not be null. The fetched customer object is kept unchanged, and
                // purchaseCharge later reads its id.
                PaymentsRepository.createCustomer(settings.user!!.email!!, {
                    settings.stripeId = it.stripeId
                    loadPlans()
                }, {
                    findViewById<ProgressBar>(R.id.loading).setVisible(false)
                    showErrorGeneric()
                })
            }
        }, {
            findViewById<ProgressBar>(R.id.loading).setVisible(false)
            showErrorGeneric()
        })
    }

    fun loadPlans() {
        // The brand falls back to "fleet" and the category to an empty string when the vehicle has
        // no category type.
        val brand = settings.brand ?: "fleet"
        val cat = vehicle.unitCatType?.cat ?: ""
        PaymentsRepository.getPlans(brand, cat, {
            // Internal-only plans are not offered to the user
            val plans = it.filter { plan ->
                plan.internalOnly != true
            }.toList()

            // Charges are requested only after the plans succeed. Plans are listed before charges,
            // so 2 plans and 1 charge give 3 rows. The spinner is hidden on every path.
            PaymentsRepository.getCharges(brand, cat, { charges ->
                findViewById<ProgressBar>(R.id.loading).setVisible(false)
                findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setItems(plans + charges)
            }, {
                findViewById<ProgressBar>(R.id.loading).setVisible(false)
                showErrorGeneric()
            })
        }, {
            findViewById<ProgressBar>(R.id.loading).setVisible(false)
            showErrorGeneric()
        })
    }

    fun showConfirm(plan: PaymentsBasePlan, cardId: String) {
        // Declared lateinit so confirm() can read the selected coupon. The view calls confirm()
        // only after it has been assigned on the last line.
        lateinit var confirmView: SubscriptionConfirmView
        fun confirm() {
            val loading = LoadingView(this)
            loading.show()
            // Plans are bought with the picked card and any coupon. Charges use neither.
            when (plan) {
                is PaymentsPlan -> purchasePlan(loading, plan, cardId, confirmView.selectedCoupon)
                is PaymentsCharge -> purchaseCharge(loading, plan)
            }
        }
        confirmView = SubscriptionConfirmView(getActivity()!!, plan, vehicle, { confirm() })
    }

    private fun purchasePlan(loading: LoadingView, plan: PaymentsPlan, cardId: String, coupon: Coupon?) {
        // The unit id is sent as a string, and the coupon code is null when no coupon was
        // selected.
        PaymentsRepository.newSubscription(plan.stripeId!!, vehicle.unitId.toString(), vehicle.registration!!, cardId, coupon?.couponCode, {
            loading.hide()
            SubscriptionSucessView(getActivity()!!)
            // Finishing is delayed 2000 ms so the success view stays visible.
            Handler().postDelayed({ finish() }, 2000)
        }, {
            loading.hide()
            showErrorGeneric()
        })
    }

    private fun purchaseCharge(loading: LoadingView, charge: PaymentsCharge) {
        // The charge's id is converted to an Int, and the customer loaded earlier supplies the
        // customer id.
        PaymentsRepository.newCharge(charge.id!!.toInt(), vehicle.unitId!!, customer.id!!, {
            loading.hide()
            SubscriptionSucessView(getActivity()!!)
            Handler().postDelayed({ finish() }, 2000)
        }, {
            loading.hide()
            showErrorGeneric()
        })
    }

    override fun toolbar() = CustomToolbar(this, R.string.subscriptions_title.getText(), BackToolbarButton(this))
}

/*
 * Shows a full-screen confirmation panel for buying a plan. On construction it attaches itself to
 * the activity's content root, inflates its layout, fills in the plan's name and cost, and wires
 * its buttons. The purchase button runs the caller's callback. The coupon picker sheet and the
 * clear icon both go through setCoupon, which keeps selectedCoupon and the coupon widgets in step.
 */
package com.fenlevan.scorpionapp.ui.payments.views

import android.content.Context
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Coupon
import com.fenlevan.scorpionapp.data.models.PaymentsBasePlan
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.modelextensions.formattedCost
import com.melratec.utils.Fadeable
import com.melratec.utils.getActivity
import com.melratec.utils.getSupportFragmentManager
import com.melratec.utils.setVisible

class SubscriptionConfirmView(
    context: Context,
    plan: PaymentsBasePlan,
    val vehicle: Vehicle,
    onPurchaseClickListener: () -> Unit) : RelativeLayout(context), Fadeable
{

    var selectedCoupon: Coupon? = null

    init {
        // Adding the panel to android.R.id.content and bringing it to the front places it over the
        // current screen. getActivity() must find an activity, or the !! throws.
        context.getActivity()!!.findViewById<ViewGroup>(android.R.id.content).apply {
            addView(this@SubscriptionConfirmView)
            bringChildToFront(this@SubscriptionConfirmView)
        }

        // Inflating with this as the root adds the layout's views as children, so every
        // findViewById below works only after this call.
        inflate(context, R.layout.subscriptions_confirm, this)
        fadeIn()

        findViewById<TextView>(R.id.title).text = plan.nickname
        findViewById<TextView>(R.id.cost).text = plan.formattedCost

        findViewById<Button>(R.id.addCoupon).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // fadeOut() is called before the callback, so the panel starts leaving before the purchase
        // work begins.
        findViewById<Button>(R.id.purchase).setOnClickListener {
            fadeOut()
            onPurchaseClickListener()
        }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            fadeOut()
        }

        // The sheet gets this panel's vehicle before show(), because the sheet dismisses itself
        // without one. A listed or typed coupon comes back through setCoupon.
        findViewById<Button>(R.id.addCoupon).setOnClickListener {
            SubscriptionCouponsFragment().apply {
                this.vehicle = this@SubscriptionConfirmView.vehicle
                setOnCouponSelectedListener {
                    setCoupon(it)
                }
                show(context.getActivity()!!.getSupportFragmentManager()!!, "")
            }
        }

        findViewById<ImageView>(R.id.clear).setOnClickListener {
            setCoupon(null)
        }

        // Starts with no coupon, so the add button shows and the coupon row is hidden.
        setCoupon(null)
    }

    // With a coupon, its name fills couponText, the container shows and the add button hides. With
    // null, couponText reads "--", the container hides and the add button shows.
    internal fun setCoupon(coupon: Coupon?) {
        selectedCoupon = coupon

        findViewById<TextView>(R.id.couponText).text = coupon?.couponName ?: "--"
        findViewById<RelativeLayout>(R.id.couponContainer).setVisible(coupon != null)
        findViewById<Button>(R.id.addCoupon).setVisible(coupon == null)
    }


}

/*
 * Binds one Coupon to a row of the coupons sheet's list by writing its couponName into the row's
 * title text.
 */
package com.fenlevan.scorpionapp.ui.payments.views

import android.view.View
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Coupon

class SubscriptionCouponsViewHolder(view: View) : GenericViewHolder<Coupon>(view) {
    override fun loadView(item: Coupon) {
        view.findViewById<TextView>(R.id.title).text = item.couponName
    }
}

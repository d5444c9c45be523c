/*
 * Binds one vehicle row in the subscriptions list, showing its registration and either a buy
 * prompt or the current subscription's start, length and expiry. The buy button hands the vehicle
 * to the onBuyPressed callback supplied by the list's owner.
 */
package com.fenlevan.scorpionapp.ui.payments

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.modelextensions.endTimestamp
import com.fenlevan.scorpionapp.ui.domain.modelextensions.startTimestamp
import com.melratec.utils.getExpired
import com.melratec.utils.getText
import com.melratec.utils.timestampToISO
import com.melratec.utils.visible
import kotlinx.android.synthetic.main.subscriptions_list_item.view.*

class SubscriptionsViewHolder(
    override val view: View,
    val onBuyPressed: ((Vehicle) -> Unit)): GenericViewHolder<Vehicle>(view){
    override fun loadView(item: Vehicle) {
        view.findViewById<TextView>(R.id.registration).text = item.registration
        val subscription = item.vehicleUnit?.subscription
        // A row counts as unsubscribed when the subscription, its start, length or end is missing,
        // or the end has expired; the null checks before it guard the !! on endTimestamp.
        if(subscription == null ||
            subscription.startTimestamp == null ||
            subscription.length == null ||
            subscription.endTimestamp == null ||
            subscription.endTimestamp!!.getExpired()){
            view.findViewById<Button>(R.id.buy).visible = true
            view.buy.setOnClickListener { onBuyPressed(item) }
            view.expiryIcon.visible = true
            // Placeholder dashes stand in for the unknown start date and length.
            view.started.text = getText(R.string.subscriptions_started) + " --"
            view.duration.text = "-- ${getText(R.string.subscription_length_months)}"
            view.expiry.text = getText(R.string.subscriptions_expiry)
        }else{
            // Both branches set every field, so a recycled row never keeps another vehicle's
            // values.
            view.findViewById<Button>(R.id.buy).visible = false
            view.expiryIcon.visible = false
            view.started.text = "${getText(R.string.subscriptions_started)} ${subscription.startTimestamp!!.timestampToISO()}"
            view.duration.text = "${subscription.length} ${getText(R.string.subscription_length_months)}"
            view.expiry.text =  "${getText(R.string.subscriptions_expiry)} ${subscription.endTimestamp!!.timestampToISO()}"
        }
    }
}

/*
 * Fills a plan list row from a PaymentsBasePlan with the formatted cost, the nickname as title and
 * a red-tinted arrow, looking each view up on every bind.
 */
package com.fenlevan.scorpionapp.ui.payments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenlevan.recyklerview.GenericViewHolder
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.PaymentsBasePlan
import com.fenlevan.scorpionapp.ui.domain.modelextensions.formattedCost
import com.melratec.utils.getColor
import com.melratec.utils.tint

class SubscriptionPlanViewHolder(override val view: View) :
    GenericViewHolder<PaymentsBasePlan>(view){

    override fun loadView(item: PaymentsBasePlan) {
        view.findViewById<TextView>(R.id.cost).text = item.formattedCost
        view.findViewById<TextView>(R.id.title).text = item.nickname
        val arrow = view.findViewById<ImageView>(R.id.arrow)
        // Tinting on each bind keeps recycled rows coloured alike.
        arrow.tint(getColor(R.color.fleet_red))
    }
}

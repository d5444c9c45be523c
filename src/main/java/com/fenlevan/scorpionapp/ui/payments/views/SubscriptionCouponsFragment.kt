/*
 * Shows a bottom sheet of coupons for one vehicle and hands the chosen coupon back to the listener
 * set through setOnCouponSelectedListener. Once its view exists, it fills a list from
 * VehicleRepository.getCoupons and also lets the user type a code by hand. Either path calls the
 * listener once and then dismisses the sheet.
 */
package com.fenlevan.scorpionapp.ui.payments.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Coupon
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.views.RoundedBottomSheetDialogFragment
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import com.melratec.utils.setVisible
import org.json.JSONObject

class SubscriptionCouponsFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Must be set before the sheet is shown; on null, the sheet dismisses itself in onViewCreated.
     */
    var vehicle: Vehicle? = null

    /**
     * Optional. With no listener set, a pick still dismisses the sheet but reports nothing.
     */
    private var onCouponSelectedListener: ((Coupon) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?)
    = inflater.inflate(R.layout.subscription_coupons, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (vehicle == null) {
            dismiss()
            return
        }
        // Tapping a row reports that coupon and closes the sheet. The !! requires the list to pass
        // a non-null item.
        requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).setAdapter<Coupon>(
            R.layout.subscription_coupons_list_item,
            { SubscriptionCouponsViewHolder(it) },
            { coupon ->
                onCouponSelectedListener?.invoke(coupon!!)
                dismiss()
            }
        )

        // Both callbacks return early when the view is gone. The sheet may be dismissed before
        // loading ends, and requireView() would then throw.
        VehicleRepository.getCoupons(
            vehicle!!,
            { coupons ->
                if (this@SubscriptionCouponsFragment.view == null) return@getCoupons
                requireView().findViewById<ProgressBar>(R.id.loading).setVisible(false)

                // An empty result shows the noCoupons text, and addItems still runs with the empty
                // list.
                if(coupons.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.noCoupons).setVisible(true)
                }
                requireView().findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).addItems(coupons)
            },
            {
                // A failed load ends like an empty one: the spinner is hidden and noCoupons is
                // shown.
                if (this@SubscriptionCouponsFragment.view == null) return@getCoupons
                requireView().findViewById<ProgressBar>(R.id.loading).setVisible(false)
                requireView().findViewById<TextView>(R.id.noCoupons).setVisible(true)
            },
        )

      // A typed code becomes a Coupon built from an empty JSONObject, with the field's text used
      // as both code and name. For example, typing SAVE10 gives a couponCode and couponName of
      // SAVE10.
      requireView().findViewById<Button>(R.id.addCoupon).setOnClickListener {
          onCouponSelectedListener?.invoke(
              Coupon(
                JSONObject()
              ).apply {
                  couponCode =  requireView().findViewById<ValidatedEditText>(R.id.textField).text.toString()
                  couponName = requireView().findViewById<ValidatedEditText>(R.id.textField).text.toString()
              }
          )
          dismiss()
      }

    }

    fun setOnCouponSelectedListener(listener: (Coupon) -> Unit) {
        onCouponSelectedListener = listener
    }

}

/*
 * Provides a compound view that shows either a filter button or the chosen vehicle's registration
 * with a clear control. Tapping the filter button opens SelectVehicleActivity and registers a
 * receiver for that screen's broadcast. The receiver parses the JSON into a Vehicle, shows it and
 * unregisters itself. receiverRegistered keeps registration to one at a time, and it lets
 * detachment unregister a receiver that is still waiting. Every call to setVehicle, including
 * clearing, notifies the listener.
 */
package com.fenlevan.scorpionapp.ui.journeys.selectvehicle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.melratec.utils.setVisible

import kotlinx.android.synthetic.main.journey_select_vehicle_button.view.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class SelectVehicleButton : RelativeLayout {

    private var vehicle: Vehicle? = null
    private var onVehicleSelectedListener: ((Vehicle?) -> Unit)? = null

    /**
     * A null vehicle shows the filter button and hides the vehicle container; a non-null vehicle
     * does the reverse. The listener fires even when the value is null or unchanged.
     */
    internal fun setVehicle(vehicle: Vehicle?) {
        this.vehicle = vehicle

        filterButton.setVisible(vehicle == null)
        vehicleContainer.setVisible(vehicle != null)
        vehicleName.text = vehicle?.registration

        onVehicleSelectedListener?.invoke(vehicle)
    }

    /**
     * A listener set after construction does not receive the constructor's initial null.
     */
    fun setOnVehicleSelectedListener(listener: (Vehicle?) -> Unit) {
        onVehicleSelectedListener = listener
    }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.journey_select_vehicle_button, this)

        clear.setOnClickListener {
            setVehicle(null)
        }

        filterButton.setOnClickListener {
            context.startActivity<SelectVehicleActivity>()
            // Repeated taps do not register twice, because registerVehicleReceiver returns early
            // while a receiver is pending.
            registerVehicleReceiver()
        }

        // The listener is still null here, so the initial empty state notifies no one.
        setVehicle(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.journey_select_vehicle_button, this)

        clear.setOnClickListener {
            setVehicle(null)
        }

        filterButton.setOnClickListener {
            context.startActivity<SelectVehicleActivity>()
            registerVehicleReceiver()
        }

        setVehicle(null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.journey_select_vehicle_button, this)

        clear.setOnClickListener {
            setVehicle(null)
        }

        filterButton.setOnClickListener {
            context.startActivity<SelectVehicleActivity>()
            registerVehicleReceiver()
        }

        setVehicle(null)
    }

    /**
     * Property initializers run before any secondary constructor body, so this receiver and its
     * flag exist before the constructors wire the click listeners.
     */
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Expects the JSON string written by SelectVehicleActivity; the !! throws if the
            // extras or the key are absent.
            val v = intent.extras!!.getString(SelectVehicleActivity.SELECTED_VEHICLE_KEY)!!
            setVehicle(Vehicle(JSONObject(v)))

            // Clearing the flag allows the next tap to register again.
            receiverRegistered = false
            context.unregisterReceiver(this)
        }
    }

    private var receiverRegistered = false

    private fun registerVehicleReceiver() {
        if (receiverRegistered) return
        context.registerReceiver(receiver, IntentFilter("broadcast_vehicle_selected"))
        receiverRegistered = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters a receiver still waiting when the view leaves the window, so the context
        // does not keep holding it.
        if (receiverRegistered) {
            context.unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }
}

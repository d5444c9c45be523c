/*
 * Builds a toggle button whose icon and label come from the XML `type` attribute, and which is
 * tinted white when off and red when on. Construction reads the attribute, inflates the child
 * layout, picks the icon and label for the type, and starts white. A tap on the inner layout flips
 * the state, recolours the icon and text, then passes the new state to the listener. `setSelected`
 * changes the state and colour without calling the listener.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R

/**
 * Custom button for the Vehicle tray needs to have a toggle option
 * color is also dependent on state
 */
class VehicleTrayButton(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var mContext: Context? = null

    /**
     * Both colours are resolved once in init and stay 0 until then, so `setColor` is only
     * meaningful after init has run.
     */
    private var whiteColor: Int = 0
    private var redColor: Int = 0

    /**
     * True means red (on). Both the click handler and `setSelected` write this field.
     */
    private var selected = false

    /**
     * Type of button,
     * this will control the image and text shown in the button
     */
    private val type: Int

    private var currentColor: Int = 0

    /**
     * Only the tap handler invokes this. Programmatic `setSelected` calls do not.
     */
    private var listener: ((Boolean) -> (Unit))? = null

    /**
     * These must match the integer values of the styleable `type` attribute. Any other value skips
     * every branch in init and keeps the inflated layout's own image and text.
     */
    companion object {
        private val TYPE_DIRECTIONS = 0
        private val TYPE_PING = 1
        private val TYPE_FOLLOW = 2
    }

    init {
        // The type has to be read before `init(context)` runs, because init's `when` depends on
        // it.
        val att = context.theme.obtainStyledAttributes(attrs, R.styleable.VehicleTrayButton, 0, 0)
        try {
            type = att.getInt(R.styleable.VehicleTrayButton_type, TYPE_DIRECTIONS)
        } finally {
            // This is done in `finally`, so the TypedArray is recycled even if `getInt` throws.
            att.recycle()
        }

        init(context)

        // Example: the button starts off (white). A tap sets `selected` to true, the tint becomes
        // red, and the listener receives true.
        findViewById<RelativeLayout>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selected = !selected
                if (selected) {
                    setColor(redColor)
                } else {
                    setColor(whiteColor)
                }

                listener?.invoke(selected)
            }

        })
    }


    private fun init(context: Context) {
        mContext = context
        redColor = ContextCompat.getColor(context, R.color.theme_vehicle_tray_more_buttons)
        whiteColor = ContextCompat.getColor(mContext!!, R.color.md_white_1000)

        // The context must be an Activity, or this cast throws ClassCastException.
        addView((context as Activity).layoutInflater.inflate(R.layout.vehicle_tray_button, null), RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))

        when (type) {
            TYPE_DIRECTIONS -> {
                findViewById<ImageView>(R.id.image).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_tray_button_directions))
                findViewById<TextView>(R.id.text).text = "Directions"
            }
            TYPE_PING -> {
                findViewById<ImageView>(R.id.image).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_tray_button_ping))
                findViewById<TextView>(R.id.text).text = resources.getString(R.string.vehicle_details_ping)
            }
            TYPE_FOLLOW -> {
                findViewById<ImageView>(R.id.image).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icn_vehicle_tray_button_follow))
                findViewById<TextView>(R.id.text).text = "Follow"
            }
        }

        // Every button starts unselected and white, which matches `selected = false`.
        setColor(whiteColor)
    }

    private fun setColor(mColor: Int) {
        currentColor = mColor
        findViewById<ImageView>(R.id.image).setColorFilter(mColor)
        findViewById<TextView>(R.id.text).setTextColor(mColor)
    }

    /**
     * The base View implementation is not called here.
     */
    override fun setSelected(selected: Boolean) {
        this.selected = selected
        setColor(if (this.selected) redColor else whiteColor)
    }

    fun setOnVehicleTrayButtonListener(listener: (Boolean) -> (Unit)) {
        this.listener = listener
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.text).text = text
    }
}

/*
 * Shows nine TextView options, inflated from a layout and each mapped to one RSTBloodType, and
 * keeps one of them highlighted. Setting selected, from code or from a tap, stores the value and
 * restyles every option through select, so the map built in init must exist before the first
 * assignment. Tapping an option looks up its blood type in that same map and assigns it to
 * selected.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.dallarix.realsafetechnology.RSTBloodType
import com.melratec.utils.getColor

class BloodTypeView : RelativeLayout {
    
    constructor (context : Context) : super(context) { init(context, null) }
    constructor (context : Context, attrs: AttributeSet?): super(context, attrs) { init(context, attrs) }
    constructor (context : Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) { init(context, attrs) }
    
    /**
     * Starts empty and is replaced in init after inflation; until then the selected setter has
     * nothing to restyle.
     */
    private var options = hashMapOf<TextView, RSTBloodType>()
    
        /**
         * Selected value
         */
        var selected: RSTBloodType = RSTBloodType.unknown
            set(value) {
                // Each option is redrawn as selected or unselected, and since each blood type
                // appears once in the map, exactly one view ends up highlighted.
                field = value
                options.forEach {
                    select(it.key as TextView, it.value == value)
                }
            }
        
        /**
         * Initialization
         */
        private fun init(context : Context, attrs: AttributeSet?)
        {
            RelativeLayout.inflate(context, R.layout.account_medical_info_view_blood_type, this)
            
            // Get the views
            options = hashMapOf(
                findViewById<TextView>(R.id.aplus) to RSTBloodType.aPlus,
                findViewById<TextView>(R.id.aminus) to RSTBloodType.aMinus,
                findViewById<TextView>(R.id.bplus) to RSTBloodType.bPlus,
                findViewById<TextView>(R.id.bminus) to RSTBloodType.bMinus,
                findViewById<TextView>(R.id.oplus) to RSTBloodType.oPlus,
                findViewById<TextView>(R.id.ominus) to RSTBloodType.oMinus,
                findViewById<TextView>(R.id.abplus) to RSTBloodType.abPlus,
                findViewById<TextView>(R.id.abminus) to RSTBloodType.abMinus,
                findViewById<TextView>(R.id.dontknow) to RSTBloodType.unknown
            )
            // Goes through the setter, unlike the field default above, so every option gets its
            // initial style here.
            selected = RSTBloodType.unknown
            
            // Setup click listeners
            options.forEach { option ->
                option.key.setOnClickListener { view ->
                    options.forEach {
                        // Compares the tapped view by equality against each key to find its blood
                        // type.
                        if (it.key == view) {
                            selected = it.value
                        }
                    }
                }
            }
        }
        
        
        
    // Helpers
    
    private fun select(item : TextView, option : Boolean) {
        val backgroundRes =
            when (option) {
                // The dontknow option uses the plain bordered drawables and every other option the
                // circle variants, so tapping aplus gives it bg_bordered_circle_red_filled and
                // white text.
                true -> if (item == findViewById<TextView>(R.id.dontknow)) R.drawable.bg_bordered_red_filled else R.drawable.bg_bordered_circle_red_filled
                false -> if (item == findViewById<TextView>(R.id.dontknow)) R.drawable.bg_bordered else R.drawable.bg_bordered_circle
            }
        
        item.setTextColor(getColor(if (option) R.color.md_white_1000 else R.color.theme_text_gray_dark))
        item.background = ContextCompat.getDrawable(context, backgroundRes)
    }
}

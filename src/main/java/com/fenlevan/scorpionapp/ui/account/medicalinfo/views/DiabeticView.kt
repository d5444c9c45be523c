/*
 * Offers three TextView options mapped to RSTDiabeticType values and highlights the chosen one.
 * Assigning selected restyles every option through select, and a tap finds the tapped view's type
 * in the map and assigns it.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.melratec.utils.getColor

class DiabeticView : RelativeLayout {
    constructor (context : Context) : super(context) { init(context, null) }
    constructor (context : Context, attrs: AttributeSet?): super(context, attrs) { init(context, attrs) }
    constructor (context : Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) { init(context, attrs) }
    
    /**
     * Replaced in init after inflation; the setter of selected reads it.
     */
    private var options = hashMapOf<TextView, RSTDiabeticType>()
    
    /**
     * Selected value
     */
    var selected: RSTDiabeticType = RSTDiabeticType.notDiabetic
        set(value) {
            // For example, setting typeTwo fills type2 red with white text and gives type1 and
            // notDiabetic the bordered style and gray text.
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
        RelativeLayout.inflate(context, R.layout.account_medical_info_view_diabetic, this)
        
        // Get the views
        options = hashMapOf(
            findViewById<TextView>(R.id.type1) to RSTDiabeticType.typeOne,
            findViewById<TextView>(R.id.type2) to RSTDiabeticType.typeTwo,
            findViewById<TextView>(R.id.notDiabetic) to RSTDiabeticType.notDiabetic
        )
        // Styles only notDiabetic directly instead of assigning selected, so type1 and type2 keep
        // whatever look the layout gives them until the first selection.
        select(findViewById<TextView>(R.id.notDiabetic), true) // Set default
        
        
        // Setup click listeners
        options.forEach { option ->
            option.key.setOnClickListener { view ->
                options.forEach {
                    // Keys are the views the listeners were attached to, so exactly one entry
                    // matches the clicked view.
                    if (it.key == view) {
                        selected = it.value
                    }
                }
            }
        }
    }
    
    // Helpers
    private fun select(item : TextView, option : Boolean) {
        item.setTextColor(getColor(if (option) R.color.md_white_1000 else R.color.theme_text_gray_dark))
        item.background = ContextCompat.getDrawable(context, if (option) R.drawable.bg_bordered_red_filled else R.drawable.bg_bordered)
    }
}

/*
 * Builds a toggle view in one of two looks chosen by type: BUTTON swaps the whole background and
 * the title colour, while DOT keeps a white background and swaps only the dot image. The first
 * init block loads the drawables and colours once. isChecked both applies state and reads it
 * through these drawables, so the drawable on screen is the only record of whether the box is
 * checked. A tap on the inner checkbox layout flips the state and reports it to the listener, and
 * setEnabled recolours the current background and title in place.
 */
package com.fenlevan.scorpionapp.ui.reporting

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Attributeable

class Checkbox(context: Context, val type: Int) : RelativeLayout(context),
    Attributeable {

    /**
     * Only the click handler calls this, passing the new state and this view. Setting isChecked
     * from code does not call it.
     */
    private var listener: ((Boolean, Checkbox) -> Unit)? = null

    private val checkedBackground: Drawable
    private val unCheckedBackground: Drawable
    private val checkedTextColor: Int
    private val unCheckedTextColor: Int

    private val dotCheckedBackground: Drawable
    private val dotUnCheckedBackground: Drawable

    init {
        inflate(context, R.layout.view_check_box,
            this
        )
        // mutate() gives this view its own drawable state, so the setColor and setStroke calls in
        // setEnabled recolour only this checkbox. isChecked later compares these same instances by
        // identity.
        checkedBackground = context?.let {  ContextCompat.getDrawable(it, R.drawable.bg_bordered_red_filled)!!.mutate()}!!
        unCheckedBackground = context.let {  ContextCompat.getDrawable(it, R.drawable.bg_bordered_red)!!.mutate()}!!
        checkedTextColor = ContextCompat.getColor(context, R.color.md_white_1000)
        unCheckedTextColor = context.let {  ContextCompat.getColor(it, R.color.fleet_red)}!!

        dotCheckedBackground = context?.let {  ContextCompat.getDrawable(it, R.drawable.checkbox_dot_checked)!!}!!
        dotUnCheckedBackground = context?.let {  ContextCompat.getDrawable(it, R.drawable.checkbox_dot_unchecked)!!}!!


        when (type){
            BUTTON ->{
                findViewById<ImageView>(R.id.checkboxDot).visibility = View.GONE
                findViewById<TextView>(R.id.title).textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            DOT ->{
                findViewById<RelativeLayout>(R.id.checkbox).background = context?.let {  ContextCompat.getDrawable(it, R.color.md_white_1000)}
            }
        }




        // Taps are ignored while the view is disabled. Otherwise the state flips first, so the
        // listener gets the new value: tapping an unchecked box passes true.
        findViewById<RelativeLayout>(R.id.checkbox).setOnClickListener {
            if (isEnabled) {
                isChecked = !isChecked
                listener?.invoke(isChecked, this@Checkbox)

            }
        }


    }

    var title: String
        get() = findViewById<TextView>(R.id.title).text.toString()
        set(text) {
            findViewById<TextView>(R.id.title).setText(text)
        }

    // The checked state is read back from the drawable currently shown.
    var isChecked: Boolean
        get() {
            return when (type){
                // Drawable does not override equals, so this is an identity check against the
                // exact instances loaded in init. Any other background reads as unchecked, and a
                // type that is neither BUTTON nor DOT reads as checked.
                BUTTON ->findViewById<RelativeLayout>(R.id.checkbox).background == checkedBackground
                DOT ->findViewById<ImageView>(R.id.checkboxDot).drawable == dotCheckedBackground
                else -> true
            }
        }
        set(option) {
            when (type){
                BUTTON ->{
                    if (option) {
                        findViewById<RelativeLayout>(R.id.checkbox).background = checkedBackground
                        findViewById<TextView>(R.id.title).setTextColor(checkedTextColor)
                    } else {
                        findViewById<RelativeLayout>(R.id.checkbox).background = unCheckedBackground
                        findViewById<TextView>(R.id.title).setTextColor(unCheckedTextColor)
                    }
                }
                DOT ->
                    if (option) {
                        findViewById<ImageView>(R.id.checkboxDot).setImageDrawable(dotCheckedBackground)

                    } else {
                        findViewById<ImageView>(R.id.checkboxDot).setImageDrawable(dotUnCheckedBackground)
                    }
            }

        }

    // Runs after the properties above are declared. Applies the unchecked drawable and text colour
    // at start, so the view looks unchecked as soon as it is built.
    init {
        isChecked = false
    }

    fun setCheckboxListener(listener: ((Boolean, Checkbox) -> Unit)?) {
        this.listener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val color: Int = ContextCompat.getColor(context, if (enabled) R.color.fleet_red else R.color.theme_text_gray)

        // The colour is fleet_red when enabled and theme_text_gray when not. A checked box gets
        // fill and stroke in that colour on the same checkedBackground instance, so it still reads
        // as checked. An unchecked box gets the stroke and the title colour. When the background
        // is not a GradientDrawable, the safe cast skips the drawable changes.
        if (isChecked) {
            val drawable = findViewById<RelativeLayout>(R.id.checkbox).background as? GradientDrawable
            drawable?.setColor(color)
            drawable?.setStroke(1, color)
        } else {
            val drawable = findViewById<RelativeLayout>(R.id.checkbox).background as? GradientDrawable
            drawable?.setStroke(1, color)
            findViewById<TextView>(R.id.title).setTextColor(color)
        }
    }

    companion object {
        const val BUTTON = 0
        const val DOT = 1
    }
}

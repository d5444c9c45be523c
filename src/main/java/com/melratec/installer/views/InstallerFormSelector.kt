/*
 * Builds a dropdown-style form field: a title view above a bordered 40dp box, which shows the
 * chosen value in a read-only text view with a down arrow at its end. A tap on this view opens a
 * single-choice dialog over the options array. Picking an item stores it in selected, writes it
 * into the field and passes its index to the listener set through setOnOptionSelected. Options
 * must be supplied before the dialog has anything to list.
 */
package com.melratec.installer.views

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melratec.installer.R
import com.melratec.utils.addBorder
import com.melratec.utils.getColor
import com.melratec.utils.getDrawable
import com.melratec.utils.setFillHorizontal
import com.melratec.utils.setMargin
import com.melratec.utils.toPx

class InstallerFormSelector : RelativeLayout {
    constructor(context: Context) : super(context)
    /**
     * Runs after field and title are built by their initializers, so the attributes can be applied
     * to them directly.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.InstallerFormEditText, 0, 0)
        try {
            title.text = array.getString(R.styleable.InstallerFormEditText_editTextTitle)
            field.hint = array.getString(R.styleable.InstallerFormEditText_editTextHint)
            title.showRequired = array.getBoolean(R.styleable.InstallerFormEditText_editTextRequired, false)
        } finally {
            array.recycle()
        }
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    val field = TextView(context).apply {
        setPadding(10.toPx(), 0, 10.toPx(), 0)
        gravity = Gravity.CENTER_VERTICAL
        isSingleLine = true
        // With focus, clicks and input all turned off, the text view only displays the value, and
        // taps fall through to this view's click listener.
        isFocusable = false
        isClickable = false
        isActivated = false
        maxLines = 1
        inputType = 0
        setTextColor(getColor(R.color.text_gray_dark))
        setHintTextColor(getColor(R.color.text_gray))
        setTypeface(null, Typeface.NORMAL)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
    val title = InstallerFormTitleTextView(context)
    var options = arrayOf<String>()
    var selected: String? = null

    // "this.field" is needed here, a bare "field" would mean the accessor's backing field
    var text: String?
        get() = this.field.text?.toString()
        set(value) {
            this.field.text = value
        }
    var hint: String?
        get() = this.field.hint?.toString()
        set(value) {
            this.field.hint = value
        }
    private var onOptionSelected: ((Int) -> Unit)? = null

    init {
        background = ColorDrawable(Color.TRANSPARENT)

        val box = RelativeLayout(context)
        box.addBorder(getColor(R.color.md_white_1000), getColor(R.color.text_gray), 0f)
        box.setPadding(10.toPx(), 0, 10.toPx(), 0)
        box.isClickable = false
        box.addView(
            field,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        val arrow = ImageView(box.context).apply {
            setImageDrawable(getDrawable(R.drawable.down_arrow))
        }
        box.addView(
            arrow,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 10.toPx()).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.CENTER_VERTICAL)
                marginEnd = 10.toPx()
            }
        )

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        layout.addView(title)
        layout.addView(box, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.toPx()))
        box.setMargin(0, 10.toPx(), 0, 0)

        addView(layout)
        layout.setFillHorizontal()
        setOnClickListener { showOptions() }
    }

    fun setOptions(options: List<String>) {
        // Copies the list into a new array, the form the dialog builder takes, so later changes to
        // the list do not reach the options.
        this.options = options.toTypedArray()
    }

    fun setOnOptionSelected(listener: (Int) -> Unit) {
        onOptionSelected = listener
    }

    fun showOptions() {
        val dialog = AlertDialog.Builder(context, R.style.AlertDialog).apply {
            // The pre-checked row is the index of the current text. With options A, B, C and text
            // B, row 1 is checked; text missing from the list gives -1 and no row is checked.
            // Choosing C sets selected and text to C and calls the listener with 2, while the
            // dialog stays open.
            setSingleChoiceItems(options, options.indexOf(text)) { _: DialogInterface, i: Int ->
                selected = options[i]
                text = selected
                onOptionSelected?.invoke(i)
            }
            setNegativeButton(android.R.string.cancel, null)
            // Both buttons only close the dialog; the choice was already applied when the row was
            // tapped, so Cancel does not undo it.
            setPositiveButton(android.R.string.ok, null)
            setTitle(text)
        }
        dialog.show()
    }
}

/*
 * Builds a labelled single-line text field: a title view above a 40dp bordered box that holds an
 * EditText, stacked in a vertical LinearLayout that fills the width. XML attributes set the title,
 * the hint and whether the title shows the required marker. Code reaches the EditText through
 * text, hint, input type and IME options, each of which reads or writes the inner field directly.
 */
package com.melratec.installer.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.melratec.installer.R
import com.melratec.utils.addBorder
import com.melratec.utils.getColor
import com.melratec.utils.setFillHorizontal
import com.melratec.utils.setMargin
import com.melratec.utils.toPx

class InstallerFormEditText : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        // Runs after the property initializers and the init block, so field and title already
        // exist. showRequired stays false when the attribute is absent.
        context.theme.obtainStyledAttributes(attrs, R.styleable.InstallerFormEditText, 0, 0).apply {
            try {
                title.text = getString(R.styleable.InstallerFormEditText_editTextTitle)
                field.hint = getString(R.styleable.InstallerFormEditText_editTextHint)
                title.showRequired = getBoolean(R.styleable.InstallerFormEditText_editTextRequired, false)
            } finally {
                recycle()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val field = EditText(context).apply {
        setPadding(10.toPx(), 0, 10.toPx(), 0)
        gravity = Gravity.CENTER_VERTICAL
        setSingleLine()
        maxLines = 1
        // Mask the input for password input types
        if (inputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                || inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            transformationMethod = PasswordTransformationMethod.getInstance()
        }

        setTextColor(getColor(R.color.text_gray_dark))
        setHintTextColor(getColor(R.color.text_gray))
        setTypeface(null, Typeface.NORMAL)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
    val title: InstallerFormTitleTextView = InstallerFormTitleTextView(context)

    /**
     * Reading gives null both when the field is empty and when it has no text, so callers cannot
     * tell an empty entry from an untouched one. Writing passes the value straight to setText.
     */
    var text: String?
        get() = this.field.text?.toString()?.ifEmpty { null }
        set(value) { this.field.setText(value) }

    var hint: String?
        get() = this.field.hint?.toString()
        set(value) { this.field.hint = value }

    /**
     * These forward to the inner EditText, so changing the input type or IME options after
     * construction acts on the field itself.
     */
    fun getInputType(): Int = field.inputType
    fun setInputType(type: Int) { field.inputType = type }

    fun getImeOptions(): Int = field.imeOptions
    fun setImeOptions(imeOptions: Int) { field.imeOptions = imeOptions }

    init {
        background = ColorDrawable(Color.TRANSPARENT)

        val fieldLayout = RelativeLayout(context).apply {
            // White fill with a gray border. The 10dp padding here adds to the field's own 10dp
            // side padding, so text starts about 20dp in from the border.
            addBorder(getColor(R.color.md_white_1000), getColor(R.color.text_gray), 0f)
            setPadding(10.toPx(), 0, 10.toPx(), 0)

            addView(field, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            addView(title)

            addView(fieldLayout, LinearLayout.LayoutParams(MATCH_PARENT, 40.toPx()))
            fieldLayout.setMargin(0, 10.toPx(), 0, 0)
        }

        addView(layout)
        layout.setFillHorizontal()
    }

}

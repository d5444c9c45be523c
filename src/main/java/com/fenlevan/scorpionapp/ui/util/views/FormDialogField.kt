/*
 * Wraps a single-line ValidatedEditText in a RelativeLayout that carries the border, padding and
 * transparent background. It exposes text, hint, input type and IME options as plain getters and
 * setters, so FormDialog can treat each field as one view.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.fenlevan.scorpionapp.R
import com.melratec.utils.addBorder
import com.melratec.utils.getColor
import com.melratec.utils.toPx

class FormDialogField(context: Context) : RelativeLayout(context) {

    /**
     * The inner editor; every accessor below reads or writes it, not the wrapper.
     */
    val field = ValidatedEditText(context)

    init {
        //set a thin, light gray border and some internal padding
        field.setPadding(toPx(10), 0, toPx(10), 0)
        field.gravity = Gravity.CENTER_VERTICAL
        field.setSingleLine()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            field.setTextAppearance(R.style.AppTheme_TextProRegularSmallBlack)
        }
        field.setHintTextColor(getColor(R.color.theme_text_gray))

        background = ColorDrawable(Color.TRANSPARENT)

        field.maxLines = 1

        // The border is drawn on the wrapper, so this padding and the editor's own padding both
        // indent the text.
        addBorder(getColor(R.color.md_white_1000), getColor(R.color.text_gray), 0f)
        setPadding(toPx(10), 0, toPx(10), 0)

        addView(field, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setText(text: String?) {
        field.setText(text)
    }

    fun getText() = field.text?.toString()

    fun setHint(hint: String?) {
        field.hint = hint
    }

    fun getHint() = field.hint?.toString()

    fun setInputType(inputType: Int)  {
        field.inputType = inputType
        // Input is masked only when inputType equals exactly 16 or 128; any other value, including
        // one with further bits set, stays unmasked. A later call never removes a mask already
        // set.
        if (inputType == 16 || inputType == 128) {
            field.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }

    fun setImeOptions(imeOptions: Int) {
        field.imeOptions = imeOptions
    }

    fun getInputType() = field.inputType

    fun getImeOptions() = field.imeOptions
}

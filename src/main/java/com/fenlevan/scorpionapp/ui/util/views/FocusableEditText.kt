/*
 * This EditText reports focus gained and lost through one callback. The callback fires on touches,
 * the Back key and Enter, not on the view's own focus changes. Back reports loss, then loseFocus
 * hides the keyboard and drops focus. Enter reports done, then loss, but keeps focus. Each
 * listener slot holds one optional callback, replaced on every set call.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.melratec.utils.closeKeyboard

open class FocusableEditText : AppCompatEditText {
    private var onFocusChangedListener: ((hasFocus: Boolean) -> Unit)? = null
    private var onDonePressedListener: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the finger lift on an unfocused field counts as gaining focus, so taps while
        // already focused report nothing.
        if (event.action == MotionEvent.ACTION_UP && !isFocused) {
            onFocusChangedListener?.invoke(true)
        }
        return super.onTouchEvent(event)
    }

    /**
     * onKeyPreIme sees Back before the input method consumes it to close the keyboard. The event
     * still goes on to the superclass.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onFocusChangedListener?.invoke(false)
            loseFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The done listener runs before the loss report.
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            onDonePressedListener?.invoke()
            onFocusChangedListener?.invoke(false)
        }
        return super.onKeyUp(keyCode, event)
    }

    fun loseFocus() {
        context.closeKeyboard()
        // Toggling focusability drops the current focus
        this.isFocusable = false
        this.isFocusable = true
        // Setting isFocusable to false also clears focusability in touch mode. Without this line,
        // touches could no longer focus the field.
        this.isFocusableInTouchMode = true
    }

    fun setFocusChangedListener(listener: ((hasFocus: Boolean) -> Unit)) {
        onFocusChangedListener = listener
    }

    fun setOnDonePressedListener(listener: (() -> Unit)) {
        onDonePressedListener = listener
    }

    /**
     * The String is wrapped in a SpannableStringBuilder so the call goes to the CharSequence
     * overload, not back into this method.
     */
    fun setText(text: String) {
        setText(SpannableStringBuilder(text))
    }
}

/*
 * Wraps a string callback in a TextWatcher that reports the text after each change and leaves the
 * before and during hooks empty.
 */
package com.melratec.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Adds TextWatcher listener to EditText's AfterTextChanged event
 *
 * @param listener
 * @return
 */
fun EditText.addAfterTextChangedListener(listener : (text : String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // The string template turns a null Editable into the text "null", not an empty string.
            listener("$editable")
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

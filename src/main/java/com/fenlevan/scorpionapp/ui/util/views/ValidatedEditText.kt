/*
 * Text field that checks its content under one rule (email, password or PIN) picked from the
 * layout's type attribute, and on failure shows a localized message through the field's error.
 * validate() clears the old error, rejects empty text, then applies the type's rule. value() feeds
 * the current text to both validate() and the Done callback.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.fenlevan.scorpionapp.R

open class ValidatedEditText : TextInputEditText {
	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		val a = context.theme.obtainStyledAttributes(
				attrs,
				R.styleable.ValidatedEditText,
				0, 0)
		try {
			// If the attribute is absent this falls back to email; the other constructors also
			// keep email, since type starts at 0.
			type = a.getInt(R.styleable.ValidatedEditText_type, Companion.TYPE_EMAIL)
		} finally {
			a.recycle()
		}

	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	private var type: Int = 0

	fun validate(): Boolean {
		// Cleared first so a field that now passes loses any message left from an earlier call.
		error = null
		if (TextUtils.isEmpty(value())) {
			error = context.getString(R.string.error_field_required)
			return false
		}
		when (type) {
			TYPE_EMAIL -> if (!validateEmail(value())) {
				error = context.getString(R.string.error_invalid_email)
				return false
			}
			TYPE_PIN -> if (!validatePIN(value())) {
				error = context.getString(R.string.error_invalid_pin)
				return false
			}
			TYPE_PASSWORD -> if (!validatePassword(value())) {
				error = context.getString(R.string.error_invalid_password)
				return false
			}
		}
		return true
	}

	private fun validateEmail(email: String): Boolean {
		// Loose check: "a@b." passes, being four characters that contain both marks.
		return email.contains("@") && email.contains(".") && email.length > 3
	}

	fun value(): String {
		return text.toString()
	}

	fun setOnDonePressed(listener: (String) -> Unit) {
		setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
				listener(value())
				return@OnEditorActionListener true
			}
			false
		})
	}

	companion object {
		private const val TYPE_EMAIL = 0
		private const val TYPE_PASSWORD = 1
		private const val TYPE_PIN = 2

		private fun validatePassword(password: String): Boolean {
			// Needs at least four characters: "1234" passes and "123" fails; validatePIN applies
			// the same length rule.
			return !TextUtils.isEmpty(password) && password.length > 3
		}

		private fun validatePIN(pin: String): Boolean {
			return !TextUtils.isEmpty(pin) && pin.length > 3
		}
	}
}

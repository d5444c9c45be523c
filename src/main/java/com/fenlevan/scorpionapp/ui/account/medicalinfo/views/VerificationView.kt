/*
 * Inflates fields for the country code, number and code, prefills the country code from the
 * phone's country, and wires two buttons. Sending stores an unverified VerificationInfo in the
 * manager's settings and requests an SMS. Verifying stores a verified one only when the manager's
 * success callback runs. While crashDetectionManager is null, sending only changes the status text
 * and verifying does nothing.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.melratec.crashdetection.RSTManager
import com.fenlevan.melratec.crashdetection.models.VerificationInfo
import com.melratec.utils.setVisible
import com.melratec.utils.views.DropdownToast

/**
 * Phone verification by SMS: sends a code to the number, then checks the code typed back. The
 * result is kept in the manager's settings, where the medical info form reads it.
 */
class VerificationView : RelativeLayout {
    /**
     * Every constructor runs init, so the lateinit views exist before crashDetectionManager can be
     * set.
     */
    constructor (context : Context) : super(context) { init(context) }
    constructor (context : Context, attrs: AttributeSet?): super(context, attrs) { init(context) }
    constructor (context : Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) { init(context) }

    private lateinit var countryCode: EditText
    private lateinit var phone: EditText
    private lateinit var code: EditText
    private lateinit var verifyButton: Button
    private lateinit var status: TextView

    /**
     * Setting it shows the stored verification, if any.
     */
    var crashDetectionManager: RSTManager? = null
        set(value) {
            field = value
            // With no stored info, the fields keep what init wrote.
            value?.settings?.verificationInfo?.let {
                countryCode.setText(it.countryCode)
                phone.setText(it.phone)
                showVerified(it.verified)
            }
        }

    private fun init(context : Context) {
        RelativeLayout.inflate(context, R.layout.account_medical_info_view_verification, this)
        countryCode = findViewById(R.id.countryCode)
        phone = findViewById(R.id.phone)
        code = findViewById(R.id.code)
        verifyButton = findViewById(R.id.verifyButton)
        status = findViewById(R.id.verificationStatus)

        if (!isInEditMode) {
            // Uses the calling code for the phone's region, e.g. region "GB" gives 44, written
            // without a plus. It is skipped in the layout editor, where the App instance is
            // absent.
            countryCode.setText(App.getInstance().phoneUtil.getCountryCodeForRegion(App.countryCode).toString())
        }
        showVerified(false)

        findViewById<Button>(R.id.sendCodeButton).setOnClickListener {
            val info = enteredInfo(false) ?: return@setOnClickListener
            // Stores the number as unverified before the SMS is requested, so sending a new code
            // replaces any earlier verified record.
            crashDetectionManager?.settings?.verificationInfo = info
            crashDetectionManager?.sendSMSVerification(info.fullPhone())
            showVerified(false)
            status.setText(R.string.medical_info_code_sent)
        }

        verifyButton.setOnClickListener {
            val info = enteredInfo(true) ?: return@setOnClickListener
            // The number checked is the one typed at this moment, so editing it after sending
            // makes the code be checked against the new number.
            crashDetectionManager?.verifyCode(code.text.toString().trim(), info.fullPhone(), {
                crashDetectionManager?.settings?.verificationInfo = info
                showVerified(true)
            }, {
                DropdownToast.show(2, context.getString(R.string.medical_info_wrong_code))
            })
        }
    }

    /**
     * The typed number, or null (with a message) when a part is missing.
     */
    private fun enteredInfo(verified: Boolean): VerificationInfo? {
        // Only one leading "+" or "0" is removed, e.g. "+44" becomes "44", "07700" becomes "7700"
        // and "0044" becomes "044".
        val countryCode = countryCode.text.toString().trim().removePrefix("+")
        val phone = phone.text.toString().trim().removePrefix("0")
        if (countryCode.isEmpty() || phone.isEmpty()) {
            DropdownToast.show(2, context.getString(R.string.medical_info_enter_phone))
            return null
        }
        return VerificationInfo(countryCode, phone, verified)
    }

    private fun showVerified(verified: Boolean) {
        // Verified hides the code field and verify button; unverified shows them again.
        code.setVisible(!verified)
        verifyButton.setVisible(!verified)
        status.setText(if (verified) R.string.medical_info_verified else R.string.medical_info_verify_text)
    }
}

/*
 * Shows a system biometric prompt and reports the outcome through two callbacks. Callers can first
 * use isAvailable to check whether strong biometrics or the device PIN, pattern or password can
 * authenticate. authenticate then builds the prompt on the context's activity, with a cancel
 * button when strong biometrics work and a device-credential fallback otherwise, and starts it.
 * Callbacks run on the main thread.
 */
package com.fenlevan.scorpionapp.ui.util.authentication

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fenlevan.scorpionapp.R
import com.melratec.utils.getActivity
import com.melratec.utils.getText
import java.util.concurrent.Executor

class BiometricAuth(val context: Context) {
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    companion object {
        fun isAvailable(context: Context): Boolean {
            val biometricManager = BiometricManager.from(context)
            return biometricManager.canAuthenticate(BIOMETRIC_STRONG or DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS
        }
    }

    /**
     * Precondition: context must resolve to a FragmentActivity, or the !! or the cast throws. Each
     * call replaces the executor, prompt and prompt info fields.
     */
    fun authenticate(onSuccess: () -> Unit, onError: () -> Unit) {
        executor = ContextCompat.getMainExecutor(context)

        var activity = context.getActivity()!! as FragmentActivity

        biometricPrompt = BiometricPrompt(activity, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                onSuccess()
            }

            // Fires for each unrecognised attempt while the prompt stays open, so onError can run
            // several times before a final result.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                onError()
            }

            // Covers unrecoverable errors, including the user cancelling or pressing the negative
            // button.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                onError()
            }
        })

        // build() throws without negative button text unless device credential is allowed.
        // Without a usable strong biometric, the device PIN, pattern or password unlocks instead.
        val builder = BiometricPrompt.PromptInfo.Builder()
                .setTitle(R.string.fingerprint_sign_in.getText())
                .setSubtitle(R.string.fingerprint_subtitle.getText())
        // Checked apart from isAvailable: a device with only a PIN passes isAvailable but takes
        // the else branch here.
        if (BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS)
            builder.setNegativeButtonText(R.string.fingerprint_cancel.getText())
        else
            builder.setDeviceCredentialAllowed(true)
        promptInfo = builder.build()

        biometricPrompt.authenticate(promptInfo)
    }
}

/*
 * Builds and holds the crash detection, settings, service messenger and repository objects, and
 * publishes itself as the static instance the rest of the package reads. Verification calls pass
 * straight through to the repository.
 */
package com.fenlevan.melratec.crashdetection

import android.content.Context
import com.fenlevan.melratec.crashdetection.domain.RATSCredentials
import com.fenlevan.melratec.crashdetection.domain.RATSRepository

class RSTManager(
        context: Context,
        val debug: Boolean,
        val brand: String,
        val userId: Int,
        ratsCredentials: RATSCredentials,
        securedStorageProvider: RSTSecureStorageProvider,
        val notificationOptions: RSTNotificationsOptions
) {
    var crashDetection: RSTCrashDetection
    var settings: RSTSettingsManager
    internal var serviceMessenger: RSTServiceMessenger
    internal var ratsRepository: RATSRepository

    init {
        // Assigned first because RSTCrashDetection's init reads instance.debug; placing it after
        // crashDetection would hit an uninitialised instance.
        instance = this
        serviceMessenger = RSTServiceMessenger(context)
        crashDetection = RSTCrashDetection()
        settings = RSTSettingsManager(securedStorageProvider)
        ratsRepository = RATSRepository(ratsCredentials)
    }

    fun verifyCode(code: String, phone: String, success: () -> Unit, error: (() -> Unit)?) {
        ratsRepository.verifyCode(code, phone, success, error)
    }

    fun sendSMSVerification(phone: String) {
        ratsRepository.sendSMSVerification(phone)
    }

    fun clearData() {
        // With medical data cleared, isReady reports NO_MEDICAL_DATA for any valid token until new
        // data is stored.
        settings.medicalData = null
        settings.verificationInfo = null
    }

    companion object {

        /**
         * Each new manager replaces it, and reading it before any manager exists throws.
         */
        lateinit var instance: RSTManager
    }

}

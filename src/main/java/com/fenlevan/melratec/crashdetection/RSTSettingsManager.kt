/*
 * Persists medical data and verification info as JSON strings in a secure storage provider under
 * fixed keys. Each property reads and parses on every get and serializes on every set, with no
 * caching. A get returns null when nothing is stored under its key.
 */
package com.fenlevan.melratec.crashdetection

import com.fenlevan.scorpionapp.ui.domain.modelextensions.fromJSON
import com.fenlevan.scorpionapp.ui.domain.modelextensions.toJSON
import com.fenlevan.melratec.crashdetection.models.VerificationInfo
import com.dallarix.realsafetechnology.RSTMedicalData

class RSTSettingsManager(val securedStorageProvider: RSTSecureStorageProvider) {
    var medicalData: RSTMedicalData?
        get() {
            val rawData: String? = this.securedStorageProvider.getString("settings.medical_data", null)
            if (rawData != null) {
                val medicalData = RSTMedicalData()
                // Returns a fresh instance after fromJSON has been applied to the stored text.
                medicalData.fromJSON(rawData)

                return medicalData
            }

            return null
        }
        set(newValue) {
            // A null value passes null to setString instead of skipping the write.
            this.securedStorageProvider.setString("settings.medical_data", newValue?.toJSON())
        }

    var verificationInfo: VerificationInfo?
        get() {
            val rawData: String? = this.securedStorageProvider.getString("settings.verification_info", null)
            if (rawData != null) {
                // Each read builds a new object, so edits to it are kept only when it is assigned
                // back.
                return VerificationInfo.fromJSONString(rawData)
            }

            return null
        }
        set(newValue) {
            this.securedStorageProvider.setString("settings.verification_info", newValue?.toJSONString())
        }
}

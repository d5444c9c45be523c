/*
 * Loads and saves the crash detection manager's medical data for the medical info view. Building
 * the presenter pushes any stored data into the view. save runs two checks in order, terms
 * accepted and then phone verified, and stops at the first failure with its error. Otherwise it
 * builds a new record from the form plus the verified phone and the user's name, stores it and
 * closes the view.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.melratec.crashdetection.RSTManager
import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType
import com.dallarix.realsafetechnology.RSTMedicalData

class MedicalInfoPresenter(private val view: MedicalInfoContract.View,
                           private val crashDetectionManager: RSTManager) : MedicalInfoContract.Presenter {

    init {
        val medicalData = crashDetectionManager.settings.medicalData

        if (medicalData != null) {
            view.setData(medicalData.bloodType, medicalData.diabetic, medicalData.medications,
                medicalData.allergies, medicalData.other)
        }
    }

    override fun save(bloodType: RSTBloodType, diabetic: RSTDiabeticType, medications: String,
                      allergies: String, other: String) {
        if (!view.isTOsChecked()) {
            view.showAcceptTOsError()
            return
        }

        val verificationInfo = Injector.getInstance().settings.verificationInfo
        // A missing verification record counts the same as an unverified one.
        if (verificationInfo == null || !verificationInfo.verified) {
            view.showVerificationError()
            return
        }

        val medicalData = RSTMedicalData()
        val user = Injector.getInstance().settings.user

        medicalData.phoneNumber = verificationInfo.fullPhone()
        // With no stored user, both name fields are set to null.
        medicalData.firstName = user?.firstName
        medicalData.lastName = user?.lastName
        medicalData.bloodType = bloodType
        medicalData.diabetic = diabetic
        medicalData.allergies = allergies
        medicalData.medications = medications
        medicalData.other = other

        // The new record takes the place of any stored one; nothing from the old record is carried
        // over.
        crashDetectionManager.settings.medicalData = medicalData

        view.close()
    }
}

/*
 * Contract for the medical info form. setData fills it, save hands the entries to the presenter,
 * and the view offers close, three error messages and isTOsChecked for reading the terms box.
 */
package com.fenlevan.scorpionapp.ui.account.medicalinfo

import com.dallarix.realsafetechnology.RSTBloodType
import com.dallarix.realsafetechnology.RSTDiabeticType

interface MedicalInfoContract {

    interface View {
        fun setData(bloodType: RSTBloodType, diabeticType: RSTDiabeticType, medication: String,
                    allergies: String, other: String)
        fun close()
        fun showFillAllError()
        fun showVerificationError()
        fun showAcceptTOsError()
        fun isTOsChecked(): Boolean
    }

    interface Presenter {
        fun save(bloodType: RSTBloodType, diabetic: RSTDiabeticType, medications: String,
                 allergies: String, other: String)
    }
}

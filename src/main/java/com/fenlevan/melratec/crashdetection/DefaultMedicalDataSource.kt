/*
 * Supplies the medical data stored in the shared RSTManager settings, or a new empty
 * RSTMedicalData when none is stored, ignoring the technology argument.
 */
package com.fenlevan.melratec.crashdetection

import com.dallarix.realsafetechnology.RSTMedicalData
import com.dallarix.realsafetechnology.RSTMedicalInformationSource
import com.dallarix.realsafetechnology.RealsafeTechnology

internal object DefaultMedicalDataSource : RSTMedicalInformationSource {
    override fun realSafe(technology: RealsafeTechnology?): RSTMedicalData {
        return RSTManager.instance.settings.medicalData ?: RSTMedicalData()
    }
}

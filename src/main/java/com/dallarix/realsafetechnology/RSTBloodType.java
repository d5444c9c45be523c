/*
 * Sent by constant name as blood_type; unknown is the default in RSTMedicalData.
 */
package com.dallarix.realsafetechnology;

public enum RSTBloodType {
    aPlus,
    aMinus,
    bPlus,
    bMinus,
    oPlus,
    oMinus,
    abPlus,
    abMinus,
    unknown
}

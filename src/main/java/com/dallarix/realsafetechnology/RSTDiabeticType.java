/*
 * Sent by constant name as diabetic; notDiabetic is the default in RSTMedicalData.
 */
package com.dallarix.realsafetechnology;

public enum RSTDiabeticType {
    typeOne,
    typeTwo,
    notDiabetic
}

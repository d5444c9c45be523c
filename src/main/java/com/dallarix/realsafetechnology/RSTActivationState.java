/*
 * unauthorized answers 401 or 403; error answers any other status except 200, including -1.
 */
package com.dallarix.realsafetechnology;

public enum RSTActivationState {
    authorized,
    unauthorized,
    invalidMedicalData,
    error
}

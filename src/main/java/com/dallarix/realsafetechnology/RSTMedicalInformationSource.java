/*
 * Asked on each activate and each sendAlert; a null answer makes activation invalid.
 */
package com.dallarix.realsafetechnology;

public interface RSTMedicalInformationSource {
    RSTMedicalData realSafe(RealsafeTechnology technology);
}

/*
 * Holds the five delegates and the mode that RealsafeTechnology reads; every delegate is called
 * without a null check.
 */
package com.dallarix.realsafetechnology;

public class RSTConfiguration {
    public RSTUserGuardDelegate userGuard;
    public RSTMedicalInformationSource medicalDataSource;
    public RSTEmergencyAlertDelegate emergencyAlert;
    public RSTLoggerDelegate logger;
    public RSTStateObserverDelegate stateObserver;
    public RSTMode mode = RSTMode.live;
}

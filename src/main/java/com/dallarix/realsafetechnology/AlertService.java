/*
 * raiseAlert sets alertRaised and hands over to RealsafeTechnology.startUserGuard, whose countdown
 * later calls sendAlert with the test flag. sendAlert reads the medical data from the configured
 * source and the stored fix from DriveStateHolder, then posts them to the emergency path. When the
 * status comes back on the main thread, it reports it first to the logger and then to the
 * emergency alert delegate.
 */
package com.dallarix.realsafetechnology;

import org.json.JSONObject;

/**
 * Raises the crash alert, which starts the user guard, and sends the emergency alert with the
 * person's medical data and the last location.
 */
class AlertService {
    private RealsafeTechnology technology;
    boolean alertRaised = false;

    AlertService(RealsafeTechnology technology) {
        this.technology = technology;
    }

    void raiseAlert() {
        this.alertRaised = true;
        // The test argument is false, so the alert at the end is flagged as a test only in testing
        // mode.
        this.technology.startUserGuard(RealsafeTechnology.USER_GUARD_SECONDS, false);
    }

    void sendAlert(boolean test) {
        RSTMedicalData medicalData = this.technology.configuration.medicalDataSource.realSafe(this.technology);
        DriveStateHolder driveStateHolder = this.technology.get(DriveStateHolder.class);
        JSONObject body = new JSONObject();
        try {
            body.put("token", this.technology.token);
            body.put("test", test);
            body.put("timestamp", System.currentTimeMillis());
            // With no medical data the body still carries the token, the test flag, the timestamp
            // and any location.
            if (medicalData != null) {
                body.put("first_name", medicalData.firstName);
                body.put("last_name", medicalData.lastName);
                body.put("phone", medicalData.phoneNumber);
                body.put("blood_type", medicalData.bloodType.name());
                body.put("diabetic", medicalData.diabetic.name());
                body.put("medications", medicalData.medications);
                body.put("allergies", medicalData.allergies);
                body.put("other", medicalData.other);
            }
            // Null until the first GPS fix arrives.
            if (driveStateHolder.location != null) {
                body.put("latitude", driveStateHolder.location.getLatitude());
                body.put("longitude", driveStateHolder.location.getLongitude());
            }
        } catch (Exception e) {
            // A failed put keeps the fields added so far, and the body is posted anyway.
            e.printStackTrace();
        }
        this.technology.post("emergency", body, status -> {
            // Only 200 counts as success; -1 from a failed request gives success false.
            boolean success = status == 200;
            this.technology.callback.realSafe(this.technology, "Emergency alert: " + status);
            this.technology.configuration.emergencyAlert.realSafe(this.technology, success,
                    success ? null : new Error("Emergency alert failed: " + status));
        });
    }
}

/*
 * Holds one three-axis reading and its timestamp, built either from a sensor event or from an
 * array with an explicit timestamp.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;

class SensorSample {
    public double valueX;
    public double valueY;
    public double valueZ;
    public long timestamp;

    public SensorSample(SensorEvent event) {
        this.valueX = event.values[0];
        this.valueY = event.values[1];
        this.valueZ = event.values[2];
        // Sensor event timestamps are in nanoseconds, which is the unit
        // AverageGForceDetector.elapsedTime expects.
        this.timestamp = event.timestamp;
    }

    /**
     * Only the first three entries are read, so the array must hold at least three.
     */
    public SensorSample(float[] values, long timestamp) {
        this.valueX = values[0];
        this.valueY = values[1];
        this.valueZ = values[2];
        this.timestamp = timestamp;
    }
}

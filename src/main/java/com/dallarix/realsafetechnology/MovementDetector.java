/*
 * Tracks whether the device is moving while a drive is in progress. Each accelerometer event
 * updates a gravity estimate and the linear acceleration left after removing it. While
 * DriveStateHolder reports driving, that acceleration joins a window, and moving becomes true when
 * the average magnitude over the whole window exceeds threshold. The window is emptied only by
 * start and stop.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;

class MovementDetector extends SensorDetector {
    private RealsafeTechnology technology;
    private float[] gravity = new float[3];
    private float[] linearAcceleration = new float[3];
    private ArrayList<SensorSample> window = new ArrayList<>();
    boolean moving = false;
    double threshold = 0.3d;

    MovementDetector(RealsafeTechnology technology) {
        this.technology = technology;
        // A preference value of zero or below keeps the default of 0.3.
        Double threshold = Double.valueOf(Double.parseDouble(technology.preferences.getString("rst_guard_movement_accelerometer_threshold", "0")));
        if (threshold.doubleValue() > 0.0d) {
            this.threshold = threshold.doubleValue();
        }
    }

    @Override
    void start() {
        this.window.clear();
    }

    @Override
    void stop() {
        this.window.clear();
    }

    @Override
    void onSensorChanged(SensorEvent event) {
        // Low-pass filter isolates gravity; the remainder is linear acceleration.
        float[] fArr = this.gravity;
        // Each axis keeps 80% of the previous gravity estimate and takes 20% of the new reading.
        fArr[0] = (fArr[0] * 0.8f) + (event.values[0] * 0.19999999f);
        float[] fArr2 = this.gravity;
        fArr2[1] = (fArr2[1] * 0.8f) + (event.values[1] * 0.19999999f);
        float[] fArr3 = this.gravity;
        fArr3[2] = (fArr3[2] * 0.8f) + (event.values[2] * 0.19999999f);
        float[] fArr4 = this.linearAcceleration;
        fArr4[0] = event.values[0] - this.gravity[0];
        fArr4[1] = event.values[1] - this.gravity[1];
        fArr4[2] = event.values[2] - this.gravity[2];
        // SensorSample copies the three values, so the shared linearAcceleration array can be
        // overwritten by the next event.
        SensorSample sample = new SensorSample(this.linearAcceleration, event.timestamp);
        DriveStateHolder driveStateHolder = (DriveStateHolder) this.technology.get(DriveStateHolder.class);
        // The gravity filter above runs even when not driving, so it is already settled when a
        // drive begins. Meanwhile, moving keeps its last value.
        if (!driveStateHolder.driving) {
            return;
        }
        this.window.add(sample);
        // Magnitudes are computed from a copy of the window.
        ArrayList<SensorSample> items = new ArrayList<>(this.window);
        ArrayList<Double> accelerations = new ArrayList<>();
        for (SensorSample s : items) {
            if (s != null) {
                double g2 = (s.valueX * s.valueX) + (s.valueY * s.valueY) + (s.valueZ * s.valueZ);
                accelerations.add(Double.valueOf(Math.sqrt(g2)));
            }
        }
        Iterator<Double> it = accelerations.iterator();
        double averageAcceleration = 0.0d;
        while (it.hasNext()) {
            double acceleration = it.next().doubleValue();
            averageAcceleration += acceleration;
        }
        // For example, magnitudes 0.2 and 0.5 average 0.35, above the default 0.3, so moving
        // becomes true.
        this.moving = averageAcceleration / ((double) accelerations.size()) > this.threshold;
    }

    @Override
    void onLocationChanged(Location result) {
    }
}

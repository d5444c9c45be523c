/*
 * Averages the vector magnitude of sensor readings over short time windows and raises an alert
 * when that average exceeds a threshold. While running, each event is appended to samples. Once
 * the newest event is more than sampleInterval seconds past the first sample, the window's
 * magnitudes are averaged, compared with thresholdG, reported through the technology callback, and
 * the window is emptied. start and stop both reset the window.
 */
package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

class AverageGForceDetector extends SensorDetector {
    Double sampleInterval;
    private RealsafeTechnology technology;
    Double thresholdG;
    private ArrayList<SensorSample> samples = new ArrayList<>();
    boolean running = false;

    AverageGForceDetector(RealsafeTechnology technology) {
        this.sampleInterval = Double.valueOf(0.377777777d);
        this.thresholdG = Double.valueOf(18.0d);
        this.technology = technology;
        // Preference values are strings. Zero or below keeps the default, and a non-numeric value
        // makes parseDouble throw.
        Double sample = Double.valueOf(Double.parseDouble(technology.preferences.getString("rst_algorithm_sample_time", "0")));
        if (sample.doubleValue() > 0.0d) {
            this.sampleInterval = sample;
        }
        Double threshold = Double.valueOf(Double.parseDouble(this.technology.preferences.getString("rst_algorithm_threshold", "0")));
        if (threshold.doubleValue() > 0.0d) {
            this.thresholdG = threshold;
        }
    }

    @Override
    void start() {
        this.running = true;
        this.samples.clear();
    }

    @Override
    void stop() {
        this.running = false;
        this.samples.clear();
    }

    @Override
    void onSensorChanged(SensorEvent event) {
        if (!this.running) {
            return;
        }
        SensorSample sample = new SensorSample(event);
        AlertService alertService = (AlertService) this.technology.get(AlertService.class);
        this.samples.add(sample);
        // The oldest sample marks the start of the current window.
        SensorSample s = this.samples.get(0);
        if (s == null) {
            return;
        }
        long eventTimestamp = event.timestamp;
        // Seconds with their fraction, so that the window closes after the 0.377 s interval.
        double t = elapsedTime(s.timestamp, eventTimestamp, TimeUnit.NANOSECONDS) / 1e9d;
        if (t > this.sampleInterval.doubleValue()) {
            ArrayList gForces = new ArrayList();
            Iterator<SensorSample> it = this.samples.iterator();
            while (it.hasNext()) {
                SensorSample a = it.next();
                double magnitude = (a.valueX * a.valueX) + (a.valueY * a.valueY) + (a.valueZ * a.valueZ);
                gForces.add(Double.valueOf(Math.sqrt(magnitude)));
            }
            double totalGForce = 0.0d;
            Iterator gForceIterator = gForces.iterator();
            while (gForceIterator.hasNext()) {
                double g = ((Double) gForceIterator.next()).doubleValue();
                totalGForce += g;
            }
            // For example, magnitudes 10, 20 and 30 average to 20, which is above the default 18,
            // so an alert is raised and reported.
            double avgGForce = totalGForce / gForces.size();
            // The alert service is only asked to raise an alert when none is raised.
            if (!alertService.alertRaised && avgGForce > this.thresholdG.doubleValue()) {
                alertService.raiseAlert();
            }
            // This report is sent for every window above threshold, even when an alert is already
            // raised.
            if (avgGForce > this.thresholdG.doubleValue()) {
                this.technology.callback.realSafe(this.technology, String.format("G2 AVE: %f", Double.valueOf(avgGForce)));
            }
            // Clearing makes the next event start a fresh window.
            this.samples.clear();
        }
    }

    @Override
    void onLocationChanged(Location result) {
    }

    /**
     * The difference is absolute, so argument order does not matter. The input is taken as
     * nanoseconds and converted to the requested unit.
     */
    static long elapsedTime(long a, long b, TimeUnit unit) {
        long diff = Math.abs(b - a);
        return unit.convert(diff, TimeUnit.NANOSECONDS);
    }
}

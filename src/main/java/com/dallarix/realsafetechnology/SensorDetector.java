package com.dallarix.realsafetechnology;

import android.hardware.SensorEvent;
import android.location.Location;

/**
 * A detector fed with every accelerometer event and location fix while monitoring runs.
 */
abstract class SensorDetector {
    abstract void start();

    abstract void stop();

    abstract void onSensorChanged(SensorEvent event);

    abstract void onLocationChanged(Location result);
}

/*
 * Decides whether a new fix should replace the current best one, weighing its age, its accuracy,
 * and whether the distance moved is plausible for the previous fix's speed.
 */
package com.dallarix.realsafetechnology;

import android.location.Location;

class LocationFilter {
    private int maxRatio = 2;
    private int maxTimeDelta = 15000;

    boolean isBetterLocation(Location location, Location currentBestLocation, int accuracyThreshold) {
        // Fixes at or above the accuracy threshold, or with no positive speed, are rejected before
        // any comparison.
        if (location.getAccuracy() >= accuracyThreshold || location.getSpeed() <= 0.0f) {
            return false;
        }
        double distance = location.distanceTo(currentBestLocation);
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Location times are in milliseconds, so a fix more than 15 s newer wins outright.
        boolean isSignificantlyNewer = timeDelta > ((long) this.maxTimeDelta);
        boolean isSignificantlyOlder = timeDelta < ((long) (-this.maxTimeDelta));
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        double accuracyDelta = currentBestLocation.getAccuracy() - location.getAccuracy();
        boolean isMoreAccurate = accuracyDelta > 0.0d;
        boolean isLessAccurate = accuracyDelta < 0.0d;
        boolean isSignificantlyLessAccurate = accuracyDelta < -50.0d;
        double possibleDistance = currentBestLocation.getSpeed() * (timeDelta / 1000.0d);
        // For example, a best speed of 10 m/s and fixes 5000 ms apart give 50 m possible. Moving
        // 80 m gives a ratio of 1.6, under the limit of 2. When possibleDistance is zero, the
        // ratio is infinite or NaN and every ratio test fails.
        double ratio = distance / possibleDistance;
        if (isMoreAccurate && ratio < this.maxRatio) {
            return true;
        }
        if (isNewer && !isMoreAccurate && ratio < this.maxRatio) {
            return true;
        }
        return isNewer && !isSignificantlyLessAccurate && ratio < ((double) this.maxRatio);
    }
}

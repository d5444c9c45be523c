package com.dallarix.realsafetechnology;

import android.location.Location;

/**
 * Whether the vehicle is driving, from the last location fix, and the best fix so far.
 */
class DriveStateHolder {
    boolean driving = false;
    Location location;
}

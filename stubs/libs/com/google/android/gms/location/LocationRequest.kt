// Stand-in for Play services' com.google.android.gms.location.LocationRequest (not served): holds the request's settings.
package com.google.android.gms.location

class LocationRequest private constructor() {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY
        private set
    var interval = 3600000L
        private set
    var fastestInterval = 600000L
        private set
    var numUpdates = Int.MAX_VALUE
        private set

    fun setPriority(priority: Int): LocationRequest = apply { this.priority = priority }
    fun setInterval(millis: Long): LocationRequest = apply { interval = millis }
    fun setFastestInterval(millis: Long): LocationRequest = apply { fastestInterval = millis }
    /**
     * Accepts zero or negative counts, which the real class rejects with IllegalArgumentException.
     */
    fun setNumUpdates(numUpdates: Int): LocationRequest = apply { this.numUpdates = numUpdates }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create() = LocationRequest()
    }
}

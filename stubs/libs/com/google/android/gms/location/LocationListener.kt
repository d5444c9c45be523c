// Stand-in for Play services' com.google.android.gms.location.LocationListener (not served).
package com.google.android.gms.location

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location)
}

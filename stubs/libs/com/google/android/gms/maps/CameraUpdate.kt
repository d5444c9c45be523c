// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (not served): turns the current camera into
// the next one.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

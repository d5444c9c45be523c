// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (not served): a point on the map.
package com.google.android.gms.maps.model

class Marker(var position: LatLng)

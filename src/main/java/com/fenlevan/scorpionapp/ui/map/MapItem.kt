/*
 * Holds one marker's payload, latitude, longitude, icon bitmap and rotation for the map screens.
 */
package com.fenlevan.scorpionapp.ui.map

import android.graphics.Bitmap

open class MapItem(val data: Any, val lat: Double, val lng: Double, val icon: Bitmap, val rotation: Float)

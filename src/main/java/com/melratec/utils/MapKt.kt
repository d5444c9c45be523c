package com.melratec.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the device's map app at the point, with a marker there.
 */
fun Context.openMap(lat: Double, lng: Double) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng"))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/*
 * Draws the bitmap shown for a cluster, given its size and a context.
 */
package com.fenlevan.scorpionapp.ui.map

import android.content.Context
import android.graphics.Bitmap

interface MapClusterIconRenderer {
    fun renderClusterIcon(size: Int, context: Context): Bitmap
}

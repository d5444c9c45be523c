// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (not served): an empty view whose
// GoogleMap is handed out once the view exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Its view is an empty FrameLayout with no map drawn, unlike the Google Maps fragment, which shows
 * a map.
 */
open class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val callbacks = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val waiting = callbacks.toList()
        callbacks.clear()
        waiting.forEach { it.onMapReady(map) }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) {
            view!!.post { callback.onMapReady(map) }
        } else {
            callbacks.add(callback)
        }
    }
}

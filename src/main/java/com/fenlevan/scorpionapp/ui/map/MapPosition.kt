/*
 * A map camera position (latitude, longitude, zoom) that implements Parcelable by hand, so it can
 * travel in a Bundle or Intent.
 */
package com.fenlevan.scorpionapp.ui.map

import android.os.Parcel
import android.os.Parcelable

data class MapPosition(var lat: Double, var lng: Double, var zoom: Float) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order lat, lng, zoom must match createFromParcel, whose arguments Kotlin evaluates left
     * to right.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeFloat(zoom)
    }

    companion object CREATOR : Parcelable.Creator<MapPosition> {
        override fun createFromParcel(parcel: Parcel): MapPosition {
            return MapPosition(parcel.readDouble(), parcel.readDouble(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<MapPosition?> {
            return arrayOfNulls(size)
        }
    }
}

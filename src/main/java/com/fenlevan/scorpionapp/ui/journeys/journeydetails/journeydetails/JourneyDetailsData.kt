/*
 * Carries a vehicle id and a from/to pair of Long values between Android components by writing
 * them to a Parcel and reading them back through the CREATOR companion.
 */
package com.fenlevan.scorpionapp.ui.journeys.journeydetails.journeydetails

import android.os.Parcel
import android.os.Parcelable

data class JourneyDetailsData(var vehicleId: Int, var from: Long, var to: Long) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them (Int, then two Longs); changing
     * one side alone would shift every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readLong(),
            parcel.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(vehicleId)
        dest.writeLong(from)
        dest.writeLong(to)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JourneyDetailsData> {
        override fun createFromParcel(parcel: Parcel): JourneyDetailsData {
            return JourneyDetailsData(parcel)
        }

        override fun newArray(size: Int): Array<JourneyDetailsData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Lets a nullable threadList and referrer pair cross Parcel boundaries by writing both strings and
 * reading them back in the same order.
 */
package com.pelnono.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class DestinationUtms(val threadList: String?, val referrer: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(threadList)
        out.writeString(referrer)
    }

    companion object CREATOR : Parcelable.Creator<DestinationUtms> {
        override fun createFromParcel(parcel: Parcel): DestinationUtms {
            // Reads must match the write order, threadList then referrer, or the two values swap.
            return DestinationUtms(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<DestinationUtms?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Writes its ordinal to a parcel, and enumCreator reads it back through the same index, so the
 * order of the constants must stay fixed.
 */
package com.pelnono.presentation.model

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.extensions.enumCreator

/** The order of a thread's comments. */
enum class SortValue : Parcelable {
    OLDEST;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = enumCreator<SortValue>()
    }
}

/*
 * Writes its ordinal to a parcel, and enumCreator maps it back by index, so reordering the
 * constants changes what saved parcels decode to.
 */
package com.pelnono.presentation.comment

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.extensions.enumCreator

/** The viewer's reaction to a comment. */
enum class Reaction : Parcelable {
    LIKE;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = enumCreator<Reaction>()
    }
}

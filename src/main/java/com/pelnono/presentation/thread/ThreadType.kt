package com.pelnono.presentation.thread

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.extensions.enumCreator

/** A thread's kind, with its type id in the API (1 deal, 2 voucher, 3 discussion, 4 feedback). */
enum class ThreadType(val id: Long) : Parcelable {
    DEAL(1), VOUCHER(2), DISCUSSION(3), FEEDBACK(4);

    override fun describeContents() = 0
    /**
     * Written as the ordinal, so reordering the constants changes what an existing parcel reads
     * back as.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = enumCreator<ThreadType>()

        // An unknown type id falls back to DEAL rather than failing.
        fun of(typeId: Long) = values().firstOrNull { it.id == typeId } ?: DEAL
    }
}

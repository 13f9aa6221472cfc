package com.pelnono.presentation.thread

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.extensions.enumCreator

/** A thread's kind, in the order of its type id (1 deal, 2 voucher, 3 discussion, 4 feedback). */
enum class ThreadType : Parcelable {
    DEAL, VOUCHER, DISCUSSION, FEEDBACK;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = enumCreator<ThreadType>()

        fun of(typeId: Long) = values().getOrElse(typeId.toInt() - 1) { DEAL }
    }
}

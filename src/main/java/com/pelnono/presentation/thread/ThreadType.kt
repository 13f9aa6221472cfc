package com.pelnono.presentation.thread

import android.os.Parcel
import android.os.Parcelable

/** A thread's type, with its id in the API. */
enum class ThreadType(val id: Long) : Parcelable {
    DEAL(1), VOUCHER(2), DISCUSSION(3), FEEDBACK(4);

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThreadType> {
            override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ThreadType>(size)
        }
    }
}

package com.pelnono.presentation.extensions

import android.os.Parcel
import android.os.Parcelable

/** Reads an enum constant that its writeToParcel wrote as its ordinal. */
inline fun <reified T : Enum<T>> enumCreator(): Parcelable.Creator<T> = object : Parcelable.Creator<T> {
    // The int indexes the constants in declaration order. A value out of range throws.
    override fun createFromParcel(source: Parcel) = enumValues<T>()[source.readInt()]
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}

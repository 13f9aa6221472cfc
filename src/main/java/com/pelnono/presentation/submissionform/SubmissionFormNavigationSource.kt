/*
 * Lets the submission form's entry point travel in a Parcel: each constant is written as its name
 * and read back by name.
 */
package com.pelnono.presentation.submissionform

import android.os.Parcel
import android.os.Parcelable

/** Where the user entered the submission form. */
enum class SubmissionFormNavigationSource : Parcelable {
    NONE, HOME;

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubmissionFormNavigationSource> {
            // An unknown name makes valueOf throw, and a null string fails at the !! check.
            override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<SubmissionFormNavigationSource>(size)
        }
    }
}

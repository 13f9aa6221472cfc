package com.pelnono.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a Deal prefill back in the order Deal.writeToParcel writes it: url, then the image list. */
final class DealCreator implements Parcelable.Creator<ThreadSubmissionUserPreFilledFields.Deal> {
    @Override
    public ThreadSubmissionUserPreFilledFields.Deal createFromParcel(Parcel parcel) {
        // Arguments are read left to right, the url then the image list, matching the write order.
        return new ThreadSubmissionUserPreFilledFields.Deal(parcel.readString(), parcel.createStringArrayList());
    }

    @Override
    public ThreadSubmissionUserPreFilledFields.Deal[] newArray(int size) {
        return new ThreadSubmissionUserPreFilledFields.Deal[size];
    }
}

package com.pelnono.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a Voucher prefill back in the order Voucher.writeToParcel writes it: url, code, image list. */
final class VoucherCreator implements Parcelable.Creator<ThreadSubmissionUserPreFilledFields.Voucher> {
    @Override
    public ThreadSubmissionUserPreFilledFields.Voucher createFromParcel(Parcel parcel) {
        // Left-to-right evaluation reads the url before the code. Swapping the two reads would
        // swap the values without any error.
        return new ThreadSubmissionUserPreFilledFields.Voucher(parcel.readString(), parcel.readString(), parcel.createStringArrayList());
    }

    @Override
    public ThreadSubmissionUserPreFilledFields.Voucher[] newArray(int size) {
        return new ThreadSubmissionUserPreFilledFields.Voucher[size];
    }
}

package com.pelnono.apps.android.presentation;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads what BottomItem.Profile writes: the selected tab, then the tracking string. */
public final class ProfileCreator implements Parcelable.Creator<BottomItem.Profile> {
    @Override
    public BottomItem.Profile createFromParcel(Parcel in) {
        // Java evaluates arguments left to right, so the tab int is read before the tracking
        // string, as they were written.
        return new BottomItem.Profile(in.readInt(), in.readString());
    }

    @Override
    public BottomItem.Profile[] newArray(int size) {
        return new BottomItem.Profile[size];
    }
}

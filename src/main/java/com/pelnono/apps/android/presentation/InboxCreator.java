package com.pelnono.apps.android.presentation;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads what BottomItem.Inbox writes: the selected tab, then the tracking string. */
public final class InboxCreator implements Parcelable.Creator<BottomItem.Inbox> {
    @Override
    public BottomItem.Inbox createFromParcel(Parcel in) {
        // Java evaluates arguments left to right, so the tab int is read before the tracking
        // string, as they were written.
        return new BottomItem.Inbox(in.readInt(), in.readString());
    }

    @Override
    public BottomItem.Inbox[] newArray(int size) {
        return new BottomItem.Inbox[size];
    }
}

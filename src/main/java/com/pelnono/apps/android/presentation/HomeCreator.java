package com.pelnono.apps.android.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnono.presentation.thread.hottest.TimeFrame;

/** Reads what BottomItem.Home writes: a flag and the tab when set, the time frame, the tracking string. */
public final class HomeCreator implements Parcelable.Creator<BottomItem.Home> {
    @Override
    public BottomItem.Home createFromParcel(Parcel in) {
        // A zero flag means no tab and no tab int follows; any other flag is followed by the tab
        // int. Reads must keep the order the writer used.
        Integer tabPosition = in.readInt() == 0 ? null : in.readInt();
        // Java evaluates arguments left to right, so the time frame is read before the tracking
        // string.
        return new BottomItem.Home(tabPosition, in.readParcelable(TimeFrame.class.getClassLoader()), in.readString());
    }

    @Override
    public BottomItem.Home[] newArray(int size) {
        return new BottomItem.Home[size];
    }
}

package com.pelnono.apps.android.presentation;

import android.os.Parcel;
import android.os.Parcelable;

/** BottomItem.Search has one instance; its parcel holds only a marker int. */
public final class SearchCreator implements Parcelable.Creator<BottomItem.Search> {
    @Override
    public BottomItem.Search createFromParcel(Parcel in) {
        // The marker int is consumed so that anything written after it is read from the right
        // position.
        in.readInt();
        return BottomItem.Search.SEARCH;
    }

    @Override
    public BottomItem.Search[] newArray(int size) {
        return new BottomItem.Search[size];
    }
}

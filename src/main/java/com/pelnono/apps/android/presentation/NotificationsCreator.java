package com.pelnono.apps.android.presentation;

import android.os.Parcel;
import android.os.Parcelable;

/** BottomItem.Notifications has one instance; its parcel holds only a marker int. */
public final class NotificationsCreator implements Parcelable.Creator<BottomItem.Notifications> {
    @Override
    public BottomItem.Notifications createFromParcel(Parcel in) {
        // The marker int is consumed so that anything written after it is read from the right
        // position.
        in.readInt();
        return BottomItem.Notifications.NOTIFICATIONS;
    }

    @Override
    public BottomItem.Notifications[] newArray(int size) {
        return new BottomItem.Notifications[size];
    }
}

/*
 * Bundles a title with a list of SettingGroup objects for Parcel transport. The list is written
 * first and the title second, and the Parcel constructor reads them back in that order.
 */
package com.pelnono.apps.android.api.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import parcelables.CreatorFactory;

public class SettingGroupArray implements Parcelable {

    public static final Parcelable.Creator<SettingGroupArray> CREATOR = new CreatorFactory(14);

    public final List groups;

    public final String title;

    /**
     * Keeps the given list itself rather than a copy, so later changes made by the caller show
     * through.
     */
    public SettingGroupArray(final String title, final ArrayList groups) {
        this.groups = groups;
        this.title = title;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.groups);
        dest.writeString(this.title);
    }

    public SettingGroupArray(Parcel in) {
        this.groups = new ArrayList();

        in.readTypedList(this.groups, SettingGroup.CREATOR);

        this.title = in.readString();
    }
}

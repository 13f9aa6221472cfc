/*
 * Carries an activity group's id, name, description and activity types through a Parcel, in that
 * order.
 */
package com.pelnono.apps.android.api.object;

import android.os.Parcel;
import android.os.Parcelable;

import model.ApiObject;

import parcelables.CreatorFactory;

public class PepperActivityGroup extends ApiObject implements Parcelable {

    public static final Creator<PepperActivityGroup> CREATOR
            = new CreatorFactory(16);

    public long groupId;
    public String name;
    public String description;
    public PepperActivityType[] activityTypes;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Each PepperActivityType writes itself in turn. Flags 0 passes no write options, and a
        // null array is stored as a null marker.
        dest.writeTypedArray(this.activityTypes, 0);
    }
}

/*
 * Writes an activity type, including its configuration fields, into a Parcel.
 */
package com.pelnono.apps.android.api.object;

import android.os.Parcel;
import android.os.Parcelable;

import model.ApiObject;

import parcelables.CreatorFactory;

public class PepperActivityType extends ApiObject implements Parcelable {

    public static final Creator<PepperActivityType> CREATOR
            = new CreatorFactory(17);

    public long typeId;
    public String name;
    public String summary;
    public boolean enabled;
    public boolean active;
    public ActivityTypeChannelConfigurationField[] configurationFields;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the field order: id, fields array, enabled, name, active,
        // summary. Whatever reads this Parcel must follow the same sequence. Booleans are written
        // as 1 or 0.
        dest.writeLong(this.typeId);
        dest.writeTypedArray(this.configurationFields, 0);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.name);
        dest.writeInt(this.active ? 1 : 0);
        dest.writeString(this.summary);
    }
}

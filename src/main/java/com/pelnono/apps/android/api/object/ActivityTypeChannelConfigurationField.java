/*
 * Describes one named, labelled configuration field that may be marked required, and writes it
 * into a Parcel as name, label and required flag.
 */
package com.pelnono.apps.android.api.object;

import android.os.Parcel;
import android.os.Parcelable;

import model.ApiObject;

import parcelables.CreatorFactory;

public class ActivityTypeChannelConfigurationField extends ApiObject
        implements Parcelable {

    public static final Creator<ActivityTypeChannelConfigurationField> CREATOR
            = new CreatorFactory(15);

    public String name;
    public String label;
    public boolean required;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.label);
        // The flag is written as 1 for true and 0 for false.
        dest.writeInt(this.required ? 1 : 0);
    }
}

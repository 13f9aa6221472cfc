package com.pelnono.apps.android.api.content;

import android.os.Parcel;
import android.os.Parcelable;

import parcelables.CreatorFactory;

import codec.ValueCodec;

/**
 * A single setting passed between components as a Parcel.
 */
public class Setting implements Parcelable {

    public static final Parcelable.Creator<Setting> CREATOR = new CreatorFactory(12);

    /**
     * Key name of this setting.
     */
    public String key;

    /**
     * This setting is enabled or disabled.
     */
    public boolean enabled;

    /**
     * Value of this setting.
     */
    public String value;

    /**
     * Type of this setting.
     */
    public int type;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: key, enabled as 0 or 1, value, then the encoded
        // type.
        dest.writeString(this.key);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.value);
        // The type is written as a string produced by ValueCodec, not as an int, so whatever reads
        // it back must decode the same way.
        dest.writeString(ValueCodec.encode(this.type));
    }
}

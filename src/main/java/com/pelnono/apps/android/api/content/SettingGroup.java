/*
 * A titled and described group of Setting entries that travels through a Parcel. It writes the
 * title, the description and then the typed settings list, and the Parcel constructor reads them
 * back in that same order.
 */
package com.pelnono.apps.android.api.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcelables.CreatorFactory;

public class SettingGroup implements Parcelable {

    public static final Parcelable.Creator<SettingGroup> CREATOR = new CreatorFactory(13);

    public final ArrayList settings;

    /**
     * Title of the group.
     */
    public String title;

    /**
     * Description of this setting group.
     */
    public String description;

    public SettingGroup() {
        this.settings = new ArrayList();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);

        // Each element writes itself through its own writeToParcel, so the list must hold only
        // Setting objects.
        dest.writeTypedList(this.settings);
    }

    /**
     * This constructor reads fields in exactly the order writeToParcel wrote them. Reordering
     * either side misaligns every later value.
     */
    public SettingGroup(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();

        this.settings = new ArrayList();

        in.readTypedList(settings, Setting.CREATOR);
    }
}

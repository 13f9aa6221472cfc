/*
 * Pairs an optional numeric id with a name as an immutable value that can be written to, and
 * rebuilt from, an Android Parcel. The parcel layout is a presence flag, then the id as a long
 * only when the flag is 1, then the name. CREATOR reads the fields back in that same order.
 * Equality and hashing use both fields and treat null as an ordinary value.
 */
package com.pelnono.presentation.submissionform.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;


public final class CategoryValue implements Parcelable {
    public static final Parcelable.Creator<CategoryValue> CREATOR = new Parcelable.Creator<CategoryValue>() {
        @Override
        public CategoryValue createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the flag and the optional long are read
            // before the name, matching writeToParcel. A 0 flag yields a null id and consumes no
            // long.
            return new CategoryValue(in.readInt() == 0 ? null : in.readLong(), in.readString());
        }

        @Override
        public CategoryValue[] newArray(int size) {
            return new CategoryValue[size];
        }
    };
    public final Long id;
    public final String name;

    public CategoryValue(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CategoryValue)) {
            return false;
        }
        CategoryValue categoryValue = (CategoryValue) obj;
        if (!Objects.equals(this.id, categoryValue.id)) {
            return false;
        }
        return Objects.equals(this.name, categoryValue.name);
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(id) + hash(name), counting a null as 0; an id of 5 with a null name
        // gives 5 * 31 + 0 = 155.
        Long idValue = this.id;
        int nameHash = 0;
        int hashCode = (idValue == null ? 0 : idValue.hashCode()) * 31;
        String str = this.name;
        if (str != null) {
            nameHash = str.hashCode();
        }
        return hashCode + nameHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CategoryValue(id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fails at once on a null parcel instead of partway through writing.
        Intrinsics.checkNotNullParameter(parcel, "out");
        Long idValue = this.id;
        // The flag lets a null id survive the round trip, because a bare long cannot hold null.
        if (idValue == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(idValue);
        }
        parcel.writeString(this.name);
    }
}

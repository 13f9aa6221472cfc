/*
 * Carries an optional group id and a main group name as an immutable Parcelable value.
 * writeToParcel writes a presence flag, the id as a long only when present, and then the name.
 * CREATOR reads the same sequence back, so the two must change together. Equality, hashing and the
 * text form all cover both fields, and either field may be null.
 */
package com.pelnono.presentation.threadsubmission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;


public final class SubmissionForm implements Parcelable {
    public static final Parcelable.Creator<SubmissionForm> CREATOR = new Parcelable.Creator<SubmissionForm>() {
        @Override
        public SubmissionForm createFromParcel(Parcel in) {
            // Reads in argument order: flag, optional long, name. A flag of 0 maps to a null
            // groupId and leaves no long to read, so the name comes next.
            return new SubmissionForm(in.readInt() == 0 ? null : in.readLong(), in.readString());
        }

        @Override
        public SubmissionForm[] newArray(int size) {
            return new SubmissionForm[size];
        }
    };
    public final Long groupId;
    public final String mainGroupName;

    public SubmissionForm(Long groupId, String mainGroupName) {
        this.groupId = groupId;
        this.mainGroupName = mainGroupName;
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
        if (!(obj instanceof SubmissionForm)) {
            return false;
        }
        SubmissionForm submissionForm = (SubmissionForm) obj;
        if (!Objects.equals(this.groupId, submissionForm.groupId)) {
            return false;
        }
        return Objects.equals(this.mainGroupName, submissionForm.mainGroupName);
    }

    @Override
    public final int hashCode() {
        // Mixes the fields as 31 * hash(groupId) + hash(mainGroupName), counting a null as 0; a
        // groupId of 2 and a null name give 2 * 31 = 62. Objects that are equal by equals
        // therefore hash alike.
        Long id = this.groupId;
        int nameHash = 0;
        int hashCode = (id == null ? 0 : id.hashCode()) * 31;
        String str = this.mainGroupName;
        if (str != null) {
            nameHash = str.hashCode();
        }
        return hashCode + nameHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SubmissionForm(groupId=");
        builder.append(this.groupId);
        builder.append(", mainGroupName=");
        builder.append(this.mainGroupName);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Checked before anything is written, so a null parcel fails without leaving a partial
        // write.
        Intrinsics.checkNotNullParameter(parcel, "out");
        Long id = this.groupId;
        // Writes 0 for a missing id, or 1 followed by the long; createFromParcel tests this flag.
        if (id == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(id);
        }
        parcel.writeString(this.mainGroupName);
    }
}

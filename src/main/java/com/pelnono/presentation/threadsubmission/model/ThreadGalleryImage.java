/*
 * Describes one gallery image of a thread as an immutable Parcelable value: text identifiers, a
 * path and a name, integer version and size, and an optional thread id. The constructor requires a
 * non-null id, url, slotId and name, while path and threadId may be null. writeToParcel and
 * CREATOR share one field order that differs from the constructor's argument order, so reading
 * goes through local variables first. Equality, hashing and the text form all cover the same nine
 * fields.
 */
package com.pelnono.presentation.threadsubmission.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;


public final class ThreadGalleryImage implements Parcelable {
    public static final Parcelable.Creator<ThreadGalleryImage> CREATOR = new Parcelable.Creator<ThreadGalleryImage>() {
        @Override
        public ThreadGalleryImage createFromParcel(Parcel in) {
            // Values must be read in written order (five strings, then three ints, then the thread
            // id flag), not in constructor order; the locals hold them until the call. A null id,
            // url, slotId or name read here makes the constructor throw.
            String id = in.readString(), url = in.readString(), slotId = in.readString(), path = in.readString(), name = in.readString();
            int version = in.readInt(), height = in.readInt(), width = in.readInt();
            // The last readInt is the thread id presence flag; 0 gives a null threadId without
            // reading a long.
            return new ThreadGalleryImage(version, height, width, in.readInt() == 0 ? null : in.readLong(), id, url, slotId, path, name);
        }

        @Override
        public ThreadGalleryImage[] newArray(int size) {
            return new ThreadGalleryImage[size];
        }
    };
    public final String id;
    public final String name;
    public final String path;
    public final String slotId;
    public final Long threadId;
    public final String url;
    public final int version;
    public final int height;
    public final int width;

    public ThreadGalleryImage(int version, int height, int width, Long threadId, String id, String url, String slotId, String path, String name) {
        // Only path and threadId are exempt from these null checks.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.url = url;
        this.slotId = slotId;
        this.path = path;
        this.name = name;
        this.version = version;
        this.height = height;
        this.width = width;
        this.threadId = threadId;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field, in the order id,
        // url, slotId, path, name, version, height, width, threadId. The ints add their own value,
        // and a null path or threadId adds 0. urlHash therefore already holds (hash(id) * 31 +
        // hash(url)) * 31, and each later local carries every field before it.
        int urlHash = (this.id.hashCode() * 31 + this.url.hashCode()) * 31;
        int slotIdHash = (urlHash + this.slotId.hashCode()) * 31;
        String str = this.path;
        int threadIdHash = 0;
        // After the name step, with version 1, height 2 and width 3, a running value v becomes
        // (((v * 31 + 1) * 31 + 2) * 31 + 3) * 31, ready for the thread id to be added.
        int hashCode = (((((slotIdHash + (str == null ? 0 : str.hashCode())) * 31 + this.name.hashCode()) * 31 + this.version) * 31 + this.height) * 31 + this.width) * 31;
        Long thread = this.threadId;
        if (thread != null) {
            threadIdHash = thread.hashCode();
        }
        return hashCode + threadIdHash;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes id, url, slotId, path and name, then version, height and width. It then writes a
        // 0 or 1 flag, followed by the thread id only when one is present. CREATOR reads exactly
        // this sequence.
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.id);
        parcel.writeString(this.url);
        parcel.writeString(this.slotId);
        parcel.writeString(this.path);
        parcel.writeString(this.name);
        parcel.writeInt(this.version);
        parcel.writeInt(this.height);
        parcel.writeInt(this.width);
        Long thread = this.threadId;
        if (thread == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(thread);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares the nine fields in the hash's order: strings and the boxed thread id through
        // null-aware Objects.equals, and the ints by value.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThreadGalleryImage)) {
            return false;
        }
        ThreadGalleryImage threadGalleryImage = (ThreadGalleryImage) obj;
        if (!Objects.equals(this.id, threadGalleryImage.id)) {
            return false;
        }
        if (!Objects.equals(this.url, threadGalleryImage.url)) {
            return false;
        }
        if (!Objects.equals(this.slotId, threadGalleryImage.slotId)) {
            return false;
        }
        if (!Objects.equals(this.path, threadGalleryImage.path)) {
            return false;
        }
        if (!Objects.equals(this.name, threadGalleryImage.name)) {
            return false;
        }
        if (this.version != threadGalleryImage.version) {
            return false;
        }
        if (this.height != threadGalleryImage.height) {
            return false;
        }
        if (this.width != threadGalleryImage.width) {
            return false;
        }
        if (!Objects.equals(this.threadId, threadGalleryImage.threadId)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ThreadGalleryImage(id=");
        builder.append(this.id);
        builder.append(", url=");
        builder.append(this.url);
        builder.append(", slotId=");
        builder.append(this.slotId);
        builder.append(", path=");
        builder.append(this.path);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", version=");
        builder.append(this.version);
        builder.append(", height=");
        builder.append(this.height);
        builder.append(", width=");
        builder.append(this.width);
        builder.append(", threadId=");
        builder.append(this.threadId);
        builder.append(")");
        return builder.toString();
    }
}

/*
 * Wraps a set of int ids so it can be written to a Parcel and rebuilt from one. writeToParcel
 * passes the set to IntSetParcelUtils. CREATOR calls the private constructor, which reads the set
 * back through that helper.
 */
package com.pelnono.apps.android.app.fragment.delegate;

import android.os.Parcel;
import android.os.Parcelable;

import collection.IntSparseSet;

import helpers.IntSetParcelUtils;

public class CommentLikeDelegate implements Parcelable {

    public final IntSparseSet<Integer> ids;

    public CommentLikeDelegate() {
        // A new delegate starts empty; 10 is the size argument, the same value used when reading
        // from a Parcel.
        ids = new IntSparseSet<>(10);
    }

    private CommentLikeDelegate(Parcel in) {
        ids = IntSetParcelUtils.readFromParcel(in, 10);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IntSetParcelUtils.writeToParcel(dest, ids);
    }

    public static final Parcelable.Creator<CommentLikeDelegate> CREATOR = new Creator<CommentLikeDelegate>() {
        @Override
        public CommentLikeDelegate createFromParcel(Parcel source) {
            return new CommentLikeDelegate(source);
        }

        @Override
        public CommentLikeDelegate[] newArray(int size) {
            return new CommentLikeDelegate[size];
        }
    };
}

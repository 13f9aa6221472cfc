/*
 * Keeps a set of int ids in a form that can be written to a Parcel, so the set survives being
 * saved and restored with its owner. writeToParcel hands the set to IntSetParcelUtils. The private
 * Parcel constructor, reached through CREATOR, reads the set back with the same helper.
 */
package com.pelnono.apps.android.app.fragment.delegate;

import android.os.Parcel;
import android.os.Parcelable;

import collection.IntSparseSet;

import helpers.IntSetParcelUtils;

public class AdditionalInfoLikeDelegate implements Parcelable {

    public final IntSparseSet<Integer> ids;

    public AdditionalInfoLikeDelegate() {
        ids = new IntSparseSet<>(10);
    }

    private AdditionalInfoLikeDelegate(Parcel in) {
        // This must read exactly what writeToParcel below writes, which is why both sides go
        // through the same helper.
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

    public static final Parcelable.Creator<AdditionalInfoLikeDelegate> CREATOR = new Creator<AdditionalInfoLikeDelegate>() {
        @Override
        public AdditionalInfoLikeDelegate createFromParcel(Parcel source) {
            return new AdditionalInfoLikeDelegate(source);
        }

        @Override
        public AdditionalInfoLikeDelegate[] newArray(int size) {
            return new AdditionalInfoLikeDelegate[size];
        }
    };
}

/*
 * Rebuilds a DataHolder.Regular from a parcel by reading exactly the slots writeToParcel emits.
 * Any change in write order or presence flags must be mirrored here.
 */
package com.pelnono.presentation.threaddetail

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.comment.Reaction
import com.pelnono.presentation.model.SortValue
import com.pelnono.presentation.thread.ThreadType
import com.pelnono.presentation.threaddetail.CommentDisplayModel.DataHolder.Regular
import com.pelnono.apps.android.api.content.RichContentKey

internal object RegularCreator : Parcelable.Creator<Regular> {
    /**
     * Kotlin evaluates arguments left to right, so each read consumes the next slot. An "if
     * (readInt() == 0) null else ..." first takes the presence flag and then reads the value only
     * when the flag is 1. For example, the ints 1 then 42 give parentCommentId 42.
     */
    override fun createFromParcel(source: Parcel): Regular = Regular(source.readLong(), source.readLong(),
            if (source.readInt() == 0) null else SortValue.CREATOR.createFromParcel(source),
            ThreadType.CREATOR.createFromParcel(source), source.readInt() != 0, source.readLong(),
            source.readInt() != 0, if (source.readInt() == 0) null else source.readLong(), source.readString()!!,
            source.readInt(), source.readInt() != 0, source.readInt(),
            if (source.readInt() == 0) null else Reaction.CREATOR.createFromParcel(source), source.readString()!!,
            source.readInt() != 0, source.readInt() != 0, source.readString()!!,
            source.readParcelable<RichContentKey>(Regular::class.java.classLoader)!!, source.readInt() != 0,
            if (source.readInt() == 0) null else source.readLong(),
            source.readInt() != 0)

    /**
     * Returns an array of the requested size holding only nulls.
     */
    override fun newArray(size: Int): Array<Regular?> = arrayOfNulls(size)
}

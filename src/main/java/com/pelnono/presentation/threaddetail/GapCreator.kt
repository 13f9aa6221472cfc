/*
 * Rebuilds a DataHolder.Gap from a parcel by reading its two longs and the inline SortValue in
 * written order.
 */
package com.pelnono.presentation.threaddetail

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.model.SortValue
import com.pelnono.presentation.threaddetail.CommentDisplayModel.DataHolder.Gap

internal object GapCreator : Parcelable.Creator<Gap> {
    /**
     * Kotlin evaluates these arguments left to right, which gives threadId first, then commentId.
     */
    override fun createFromParcel(source: Parcel): Gap = Gap(source.readLong(), source.readLong(),
            SortValue.CREATOR.createFromParcel(source))

    override fun newArray(size: Int): Array<Gap?> = arrayOfNulls(size)
}

/*
 * Lists the time spans for hottest threads, each with a title string resource and an index from 0
 * to 3. A value is parcelled as its constant name.
 */
package com.pelnono.presentation.thread.hottest

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.tippingcanoe.promodescuentos.R

enum class TimeFrame(@StringRes val titleRes: Int, val index: Int) : Parcelable {
    OVERALL(R.string.hottest_deals_days_all_time, 0),
    DAY(R.string.hottest_deals_days_day, 1),
    WEEK(R.string.hottest_deals_days_week, 2),
    MONTH(R.string.hottest_deals_days_month, 3);

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

    companion object CREATOR : Parcelable.Creator<TimeFrame> {
        // valueOf throws on an unknown name, and the !! throws if the string read back is null.
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<TimeFrame>(size)
    }
}

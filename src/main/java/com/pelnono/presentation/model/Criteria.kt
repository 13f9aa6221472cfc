package com.pelnono.presentation.model

import android.os.Parcel
import android.os.Parcelable
import com.pelnono.presentation.exploration.ListType
import com.pelnono.presentation.exploration.OriginPage
import com.pelnono.presentation.thread.hottest.TimeFrame
import java.io.Serializable
import zk.ThreadSort

/**
 * What a thread list shows: its order, deals or discussions, the group, merchant, user, event or query it is
 * narrowed to, the filters, at most how many threads (null: all) and, for a hot list, its first time frame.
 * source 11 is the saved threads.
 */
data class Criteria @JvmOverloads constructor(
    val sortBy: ThreadSort? = null,
    val isDiscussion: Boolean? = null,
    val source: Int = 0,
    val query: String? = null,
    val groupId: Long? = null,
    val merchantId: Long? = null,
    val userId: Long? = null,
    val hideExpired: Boolean? = null,
    val hideLocal: Boolean? = null,
    val hideNonLocal: Boolean? = null,
    val isCollapsed: Boolean? = null,
    val limit: Int? = null,
    val timeFrame: TimeFrame? = null,
    val onlyIsFree: Boolean? = null,
    val onlyIsPromotionalCode: Boolean? = null,
    val onlyShowThreadsWithImages: Boolean? = null,
    val shouldComeFromExploration: Boolean? = null,
    val originPage: OriginPage? = null,
    val eventId: Long? = null
) : Parcelable, Serializable {
    override fun describeContents() = 0
    /**
     * The whole object goes through Java serialization, so every field type must stay
     * Serializable.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeSerializable(this)

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field the platform looks up.
     */
    companion object CREATOR : Parcelable.Creator<Criteria> {
        // Reads back the object that writeToParcel serialized. Anything else in the parcel fails
        // the cast.
        override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as Criteria
        override fun newArray(size: Int) = arrayOfNulls<Criteria>(size)
    }
}

/** How a list screen is defined; the thread list screen shows its criteria. */
sealed class ExplorationDefinition : Parcelable, Serializable {
    /**
     * Nullable here, although both subclasses take a non-null value.
     */
    abstract val criteria: Criteria?

    /** One list, for example the whole list behind a shortened one. */
    data class SingleList(override val criteria: Criteria) : ExplorationDefinition()

    /** Two tabs of lists of one kind; a merchant's page and searches take the filter screen. */
    data class MultiList(override val criteria: Criteria, val listType: ListType) : ExplorationDefinition() {
        // A merchant's threads, or any list opened from whereabouts search, is filterable whatever
        // its list type.
        fun isFilterable() = listType == ListType.ThreadsFromMerchant || criteria.originPage == OriginPage.ORIGIN_PAGE_WHEREABOUTS_SEARCH
    }

    override fun describeContents() = 0
    /**
     * Both subclasses inherit this, so each serializes together with its criteria.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeSerializable(this)

    companion object CREATOR : Parcelable.Creator<ExplorationDefinition> {
        override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as ExplorationDefinition
        override fun newArray(size: Int) = arrayOfNulls<ExplorationDefinition>(size)
    }
}

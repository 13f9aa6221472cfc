package jn

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnono.presentation.filter.ThreadFilterActivity
import com.pelnono.presentation.thread.ThreadListFragment
import com.pelnono.presentation.model.Criteria
import javax.inject.Inject
import zk.ThreadSort

/** Between the lists and the filter screen: reads the filter screen's result. */
class SearchBridge @Inject constructor() {

    /**
     * Each field is null when the result left out that extra.
     */
    data class FilterResult(
        val threadSort: ThreadSort?, val groupId: Long?, val isCustomFilter: Boolean?, val hideExpired: Boolean?,
        val isCollapsed: Boolean?, val hideLocal: Boolean?, val hideNonLocal: Boolean?
    )

    fun parseCriteria(extras: Bundle): FilterResult {
        /**
         * getBoolean alone would turn an absent key into false; containsKey keeps absent apart
         * from false.
         */
        fun flag(key: String) = if (extras.containsKey(key)) extras.getBoolean(key) else null
        /**
         * The sort extra must name a ThreadSort constant, since valueOf throws on any other. A
         * group id of -1 or less, or none, yields null.
         */
        return FilterResult(
            extras.getString(EXTRA_SORT)?.let { ThreadSort.valueOf(it) },
            extras.getLong(EXTRA_GROUP_ID, -1).takeIf { it > -1 },
            flag(EXTRA_CUSTOM_FILTER), flag(EXTRA_HIDE_EXPIRED), flag(EXTRA_COLLAPSED), flag(EXTRA_HIDE_LOCAL), flag(EXTRA_HIDE_NON_LOCAL)
        )
    }

    /** Opens the filter screen on the list's criteria; its choice comes back to the fragment's onActivityResult. */
    @Suppress("DEPRECATION")
    fun openFilters(fragment: Fragment, criteria: Criteria?) = fragment.startActivityForResult(
        Intent(fragment.requireContext(), ThreadFilterActivity::class.java).putExtra(ThreadFilterActivity.EXTRA_CRITERIA, criteria as android.os.Parcelable?), ThreadListFragment.REQUEST_CODE_FILTER_THREADS
    )

    /**
     * Keys shared by the filter screen's result and parseCriteria; both sides must use the same
     * strings.
     */
    companion object {
        const val EXTRA_SORT = "com.pelnono.presentation.extra:filter_sort"
        const val EXTRA_GROUP_ID = "com.pelnono.presentation.extra:filter_group_id"
        const val EXTRA_CUSTOM_FILTER = "com.pelnono.presentation.extra:filter_custom"
        const val EXTRA_HIDE_EXPIRED = "com.pelnono.presentation.extra:filter_hide_expired"
        const val EXTRA_COLLAPSED = "com.pelnono.presentation.extra:filter_collapsed"
        const val EXTRA_HIDE_LOCAL = "com.pelnono.presentation.extra:filter_hide_local"
        const val EXTRA_HIDE_NON_LOCAL = "com.pelnono.presentation.extra:filter_hide_non_local"
    }
}

/** Makes search bridges for screens; the thread list takes it and needs nothing of it yet. */
class SearchBridgeFactory @Inject constructor()



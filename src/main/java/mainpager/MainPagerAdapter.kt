/*
 * Builds the deals lists of the home tabs, one per position. For each tab it matches the tab's
 * value against the start-tab strings to choose a sort. Highlights are capped at HIGHLIGHTS
 * threads, hot uses the time frame given to the adapter, and every other value sorts by newest.
 * Whether expired deals are hidden is read from preferences each time a page is created.
 */
package mainpager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.thread.ThreadListFragment
import com.pelnono.presentation.thread.hottest.TimeFrame
import com.tippingcanoe.promodescuentos.R
import preferences.AppPreferences
import zk.ThreadSort

/** The home tabs: one deals list a tab, by its start-tab value (highlights, hot, new). */
class MainPagerAdapter(
    private val fragment: Fragment, private val itemCount: Int, private val tabTypeValues: Array<String>, private val initialTimeFrame: TimeFrame
) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = itemCount

    override fun createFragment(position: Int): Fragment {
        val context = fragment.requireContext()
        // Read when the page is built, so a page made earlier keeps the setting it was built with.
        val hideExpired = !AppPreferences(context).isShowExpiredDeals(context)
        val criteria = when (tabTypeValues[position]) {
            // Highlights and hot both sort by temperature; only highlights are limited, to 5
            // threads.
            context.getString(R.string.main_tab_deal_threads_start_tab_value_highlights) ->
                Criteria(sortBy = ThreadSort.TEMPERATURE, isDiscussion = false, hideExpired = hideExpired, limit = HIGHLIGHTS)
            context.getString(R.string.main_tab_deal_threads_start_tab_value_hot) ->
                Criteria(sortBy = ThreadSort.TEMPERATURE, isDiscussion = false, hideExpired = hideExpired, timeFrame = initialTimeFrame)
            else -> Criteria(sortBy = ThreadSort.NEW, isDiscussion = false, hideExpired = hideExpired)
        }
        // The list's key is "main_" plus the tab value, e.g. "main_hot" if that is the value.
        return ThreadListFragment.newInstance(criteria, "main_" + tabTypeValues[position], false)
    }

    companion object {
        private const val HIGHLIGHTS = 5
    }
}

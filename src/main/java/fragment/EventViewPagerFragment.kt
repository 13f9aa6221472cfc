/*
 * Shows an event's threads in two tabs and keeps the event in the params of the activity's
 * EventViewModel. The arguments seed the params only when the view model has none, so params
 * already there, for instance after recreation, win. Pages builds a ThreadListFragment per tab for
 * its eventId, and the params observer swaps in another event by changing eventId and notifying.
 */
package fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnono.apps.android.app.activity.EventActivity
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.thread.ThreadListFragment
import com.tippingcanoe.promodescuentos.R
import params.EventParams
import tabtitles.TabTitleStrategy
import viewmodel.EventViewModel
import zk.ThreadSort

/** An event's threads in two tabs (hot, new); new params in the view model switch the tabs to that event. */
class EventViewPagerFragment : Fragment(R.layout.fragment_viewpager2_tablayout) {
    val viewModel: EventViewModel by activityViewModels { (requireActivity() as EventActivity).viewModelFactory }
    private lateinit var pages: ViewPager2
    private lateinit var adapter: Pages

    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id; before onViewCreated there is
     * no pager and this returns null.
     */
    fun currentFragment(): Fragment? =
        if (::pages.isInitialized) childFragmentManager.findFragmentByTag("f" + adapter.getItemId(pages.currentItem)) else null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val params = viewModel.params.value ?: EventParams(args.getLong("arg:event_id"), args.getString("arg:extra_tracking_information"))
        viewModel.params.value = params
        adapter = Pages(this).apply { eventId = params.eventId }
        pages = view.findViewById(R.id.pager)
        pages.adapter = adapter
        TabLayoutMediator(view.findViewById(R.id.tab_layout), pages, TabTitleStrategy(resources.getStringArray(R.array.tab_titles_group_deal_threads))).attach()
        // Only on first creation, so a restored pager keeps its tab.
        if (savedInstanceState == null) pages.setCurrentItem(args.getInt("arg:selected_tab"), false)
        viewModel.params.observe(viewLifecycleOwner) {
            // Params for the same event leave the pages as they are.
            if (it.eventId != adapter.eventId) {
                adapter.eventId = it.eventId
                adapter.notifyDataSetChanged()
            }
        }
    }

    /** The pages of one event; their ids hold the event, so another event replaces them. */
    private class Pages(fragment: Fragment) : FragmentStateAdapter(fragment) {
        var eventId = -1L

        override fun getItemCount() = 2
        /**
         * The id holds the event: event 5 gives ids 10 and 11 and event 6 gives 12 and 13, so the
         * old pages are dropped and rebuilt.
         */
        override fun getItemId(position: Int) = eventId * 2 + position
        /**
         * Undoes getItemId: 11 / 2 is 5.
         */
        override fun containsItem(itemId: Long) = itemId / 2 == eventId

        override fun createFragment(position: Int): Fragment {
            // Tab 0 is hot (TEMPERATURE) and tab 1 is new.
            val sort = if (position == 0) ThreadSort.TEMPERATURE else ThreadSort.NEW
            return ThreadListFragment.newInstance(Criteria(sortBy = sort, eventId = eventId), "event_" + sort.apiValue, false)
        }
    }
}

/*
 * Hosts a ViewPager2 with fixed tabs of thread lists, built from an ExplorationDefinition passed
 * in the fragment arguments. onViewCreated chooses the tab titles and the pager adapter. A
 * filterable definition gets DealsPagerAdapter with per-screen default criteria and an options
 * menu; any other definition gets DiscussionsPagerAdapter. On first creation it also opens the tab
 * that matches the definition's sort order. The options menu compares the visible page's criteria
 * with the stored defaults to choose the filter icon, and onResume invalidates the menu so the
 * icon is refreshed. Filter toggles go to the activity-scoped ExplorationViewModel, and tab
 * selection goes to the pager.
 */
package com.pelnono.presentation.exploration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnono.presentation.extensions.registerViewPager2OnPageChangeCallback
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.model.ExplorationDefinition
import com.pelnono.presentation.thread.ThreadListFragment
import com.tippingcanoe.promodescuentos.R
import an.ExplorationViewModel
import androidx.appcompat.view.ContextThemeWrapper
import helpers.FragmentPagerUtils
import helpers.FragmentTabHelper
import injection.Injector
import javax.inject.Inject
import qj.getCurrentFragment
import tabhost.FragmentManagerBinder
import tabhost.TabSelectionListener
import tabhost.TabbedPageHost
import tabhost.ViewPagerOwner
import tabtitles.TabTitleStrategy
import tn.DiscussionsPagerAdapter
import vo.DealsPagerAdapter
import zk.ThreadSort

class ExplorationThreadListViewPagerFragment : Fragment(R.layout.fragment_viewpager2_tablayout), TabbedPageHost, TabSelectionListener, ViewPagerOwner {

    /**
     * Assigned in onViewCreated, so selectTab and the menu callbacks must not run before the view
     * exists.
     */
    override lateinit var pages: ViewPager2

    // NOTE: In order to indicate to the user whether the criteria of the search
    // are default criteria or not.
    // When a criterion is changed, the user should be able to see at a glance
    // that the criteria is different
    private lateinit var dealsCriteria: Criteria
    /**
     * Both are assigned only on the filterable path of onViewCreated. That same path turns on the
     * options menu, so onCreateOptionsMenu reads them only after they are set.
     */
    private lateinit var discussionsCriteria: Criteria

    /**
     * Holds DealsPagerAdapter when the definition is filterable and DiscussionsPagerAdapter
     * otherwise.
     */
    lateinit var pagerAdapter: FragmentStateAdapter

    @set:Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Scoped to the activity, so fragments of the same activity that use activityViewModels share
     * this instance. The factory is read only on first access, after injection in onAttach.
     */
    val viewModel: ExplorationViewModel by activityViewModels {
        viewModelFactory
    }

    /**
     * A filter toggle is forwarded as selecting or deselecting the history item with that id.
     */
    override fun onFilterChanged(id: Long, enabled: Boolean) {
        viewModel.selectHistoryItem(id, enabled)
    }

    override fun selectTab(position: Int) {
        pages.setCurrentItem(position)
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so viewModelFactory is already set when any later
        // lifecycle step reads it.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_exploration_thread_list, menu)

        val filterResultsMenuItem = menu.findItem(R.id.menu_filter_results)

        val child = pages.getCurrentFragment(childFragmentManager)
        // If the visible page is not a ThreadListFragment, or it has no criteria yet, the menu
        // keeps the icon that was inflated with it.
        val criteria = (child as? ThreadListFragment)?.viewModel?.currentCriteria ?: return

        // A null isDiscussion is compared with the deals defaults. For example, a deals page
        // sorted by TEMPERATURE differs from dealsCriteria, which sorts by NEW, so the icon with
        // the pastille is shown.
        val isCriteriaDifferentFromDefault = if (criteria.isDiscussion == true) {
            criteria != discussionsCriteria
        } else {
            criteria != dealsCriteria
        }

        if (isCriteriaDifferentFromDefault) {
            filterResultsMenuItem.setIcon(R.drawable.ic_filter_with_pastille)
        } else {
            filterResultsMenuItem.setIcon(R.drawable.ic_filter)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cloned inflater carries Theme_Pepper, so the layout given to the Fragment
        // constructor is inflated with that theme whatever theme the host activity uses.
        val contextThemeWrapper = ContextThemeWrapper(inflater.context, R.style.Theme_Pepper)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        return super.onCreateView(localInflater, container, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the filters with the visible page's current criteria. The result of super is still
        // returned, so this branch does not itself report the item as consumed.
        if (item.itemId == R.id.menu_filter_results) {
            val child = pages.getCurrentFragment(childFragmentManager)
            (child as? ThreadListFragment)?.apply {
                searchBridge.openFilters(this, viewModel.currentCriteria)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Makes onCreateOptionsMenu run again, so the filter icon reflects criteria that changed
        // while the fragment was not resumed.
        activity?.invalidateOptionsMenu()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The definition argument is required and must be a MultiList; if it is missing, this line
        // throws.
        val explorationDefinition = arguments?.getParcelable<ExplorationDefinition.MultiList>("arg:exploration_definition")!!
        val isHistoryItemNeeded = arguments?.getBoolean("arg:history_item_needed") ?: false

        // Whereabouts searches get their own tab titles, whatever the list type
        val tabTitles = if (explorationDefinition.criteria.originPage == OriginPage.ORIGIN_PAGE_WHEREABOUTS_SEARCH) {
            R.array.tab_titles_whereabouts_search
        } else {
            when (explorationDefinition.listType) {
                ListType.DealsFromGroupCategories,
                ListType.DealsFromSingleGroup,
                ListType.DealsFromUserSubscriptions -> R.array.tab_titles_group_deal_threads
                ListType.DiscussionsFromGroupCategories,
                ListType.DiscussionsFromSingleGroup -> R.array.tab_titles_group_discussion_threads
                ListType.ThreadsFromMerchant -> R.array.tab_titles_merchant_threads
                ListType.ThreadsFromUser -> R.array.tab_titles_user_profile_from_exploration
            }
        }
        val tabTitlesStrArray = resources.getStringArray(tabTitles)

        pages = view.findViewById(R.id.pager)
        if (explorationDefinition.isFilterable()) {
            setHasOptionsMenu(true)
            // The defaults are copied with the definition's query, merchantId and hideExpired.
            // Only sort order and the other filter fields can then make the menu show criteria as
            // changed.
            dealsCriteria = DEFAULT_DEALS_CRITERIA.copy(query = explorationDefinition.criteria.query, merchantId = explorationDefinition.criteria.merchantId, hideExpired = explorationDefinition.criteria.hideExpired)
            discussionsCriteria = DEFAULT_DISCUSSIONS_CRITERIA.copy(query = explorationDefinition.criteria.query, merchantId = explorationDefinition.criteria.merchantId, hideExpired = explorationDefinition.criteria.hideExpired)
            pagerAdapter = DealsPagerAdapter(
                this,
                dealsCriteria,
                discussionsCriteria,
                isHistoryItemNeeded,
            )

            // The page change callback is registered and unregistered along with the view's
            // lifecycle, which ends with the pager it is on
            registerViewPager2OnPageChangeCallback(PageChangeCallback(this))
        } else {
            // No options menu is enabled here, and the two default criteria stay unassigned.
            pagerAdapter = DiscussionsPagerAdapter(this, explorationDefinition, isHistoryItemNeeded)
        }

        pages.adapter = pagerAdapter
        FragmentPagerUtils.reduceDragSensitivity(pages)

        val tabLayout = checkNotNull(view.findViewById<TabLayout>(R.id.tab_layout)) {
            "No TabLayout with ID `tab_layout` found !"
        }
        // The false argument turns off automatic refresh, so tabs are not rebuilt when the
        // adapter's data changes; titles come from the chosen string array by position.
        TabLayoutMediator(
            tabLayout,
            pages,
            false,
            TabTitleStrategy(tabTitlesStrArray)
        ).attach()
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        tabLayout.setTabMode(TabLayout.MODE_FIXED)
        FragmentTabHelper.attachTabLayout(tabLayout, childFragmentManager, pages)

        // Runs only on first creation; after a restore, the pager keeps the page it had saved.
        if (savedInstanceState == null) {
            // For example, a deals list sorted by NEW opens on the second tab, and any sort not
            // listed for its list type opens on the first.
            val tabIndex = when (explorationDefinition.listType) {
                ListType.DealsFromGroupCategories,
                ListType.DealsFromSingleGroup,
                ListType.DealsFromUserSubscriptions -> {
                    when (explorationDefinition.criteria.sortBy) {
                        ThreadSort.TEMPERATURE -> FIRST_TAB_INDEX
                        ThreadSort.NEW -> SECOND_TAB_INDEX
                        else -> FIRST_TAB_INDEX
                    }
                }
                ListType.DiscussionsFromGroupCategories,
                ListType.DiscussionsFromSingleGroup -> {
                    when (explorationDefinition.criteria.sortBy) {
                        ThreadSort.NEW -> FIRST_TAB_INDEX
                        ThreadSort.LAST_REPLIED -> SECOND_TAB_INDEX
                        else -> FIRST_TAB_INDEX
                    }
                }
                ListType.ThreadsFromMerchant -> {
                    when (explorationDefinition.criteria.sortBy) {
                        ThreadSort.RELEVANCE -> FIRST_TAB_INDEX
                        ThreadSort.COMMENTED -> SECOND_TAB_INDEX
                        else -> FIRST_TAB_INDEX
                    }
                }
                ListType.ThreadsFromUser -> {
                    when (explorationDefinition.criteria.sortBy) {
                        ThreadSort.RELEVANCE -> FIRST_TAB_INDEX
                        ThreadSort.DISCUSSED -> SECOND_TAB_INDEX
                        else -> FIRST_TAB_INDEX
                    }
                }
            }
            // Jumps to the tab without a smooth-scroll animation.
            pages.setCurrentItem(tabIndex, false)
        }
    }

    override fun bindFragmentManager(manager: FragmentManager) {
        FragmentManagerBinder.bind(this, manager)
    }

    // region Companion object
    companion object {
        private const val FIRST_TAB_INDEX = 0
        private const val SECOND_TAB_INDEX = 1

        // region default search criteria
        private val DEFAULT_DEALS_CRITERIA = Criteria(
                sortBy = ThreadSort.NEW,
                isDiscussion = false,
                onlyIsFree = false,
                onlyIsPromotionalCode = false,
                onlyShowThreadsWithImages = false,
                shouldComeFromExploration = true,
                originPage = OriginPage.ORIGIN_PAGE_WHEREABOUTS_SEARCH,
        )

        /**
         * Discussion defaults set fewer fields than the deals defaults, and every other field
         * keeps Criteria's own default.
         */
        private val DEFAULT_DISCUSSIONS_CRITERIA = Criteria(
            sortBy = ThreadSort.NEW,
            isDiscussion = true,
            onlyIsPromotionalCode = false,
            originPage = OriginPage.ORIGIN_PAGE_WHEREABOUTS_SEARCH,
        )
        //endregion
    }
    // endregion
}

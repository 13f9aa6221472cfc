/*
 * Hosts a ViewPager2 of deal-thread pages with a linked TabLayout. It picks tab titles from the
 * sign-in state and the country configuration, and takes the initial time frame and start tab from
 * its arguments. Fields are injected in onAttach, before onCreate and onViewCreated use them.
 * onViewCreated then builds the adapter, pager, tabs and the thread-creation launcher in order.
 * Menu actions go to the submission view model or the activity bridge, and filter changes go to an
 * activity-scoped view model.
 */
package com.pelnono.presentation.home

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import appinfo.AppInstanceInfoCache
import bridge.ActivityBridge
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnono.presentation.extensions.registerViewPager2OnPageChangeCallback
import com.pelnono.presentation.thread.hottest.TimeFrame
import com.pelnono.presentation.threadsubmission.ThreadSubmissionCheckActivity
import com.tippingcanoe.promodescuentos.R
import country.CountryConfigurationProvider
import an.ExplorationViewModel
import helpers.FragmentPagerUtils
import helpers.FragmentTabHelper
import injection.Injector
import launchers.registerThreadCreationLauncher
import logging.Logger
import logging.LogLevel
import mainpager.MainPagerAdapter
import maintabs.MainTabsViewModel
import observers.FragmentEventObserver
import observers.TabLayoutObserver
import submission.ThreadSubmissionViewModel
import tabhost.FragmentManagerBinder
import tabhost.TabSelectionListener
import tabhost.TabbedPageHost
import tabhost.ViewPagerOwner
import tabtitles.TabTitleStrategy
import threadcreation.ThreadCreationRequest
import javax.inject.Inject

/**
 * Fragment which displays the main functionalities of the application.
 */
class MainViewPagerFragment :
    Fragment(R.layout.fragment_viewpager2_tablayout),
    TabSelectionListener, TabbedPageHost, ViewPagerOwner {
    /** DI */

    @Inject
    lateinit var activityBridge: ActivityBridge

    @Inject
    lateinit var appInstanceInfoCache: AppInstanceInfoCache

    lateinit var threadCreationLauncher: ActivityResultLauncher<Pair<ThreadCreationRequest, Bundle?>>

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var countryConfigurationProvider: CountryConfigurationProvider

    /**
     * Lazily read from the arguments; this is null when there are no arguments or no TIME_FRAME
     * entry, and onViewCreated then falls back to a resource default.
     */
    private val initialTimeFrame: TimeFrame? by lazy {
        arguments?.getParcelable<TimeFrame>(TIME_FRAME)
    }

    /** Data */
    lateinit var pagerAdapter: FragmentStateAdapter
    /**
     * Backed by the lateinit viewPager, so reading it before onViewCreated has run throws
     * UninitializedPropertyAccessException.
     */
    override val pages: ViewPager2
        get() = viewPager
    lateinit var viewPager: ViewPager2

    /**
     * Each delegate reads viewModelFactory only on first access, so it is fine as long as
     * injection in onAttach has already happened.
     */
    private val submissionViewModel: ThreadSubmissionViewModel by viewModels { viewModelFactory }
    /**
     * Activity-scoped, so this instance is shared with other fragments of the same activity,
     * unlike the fragment-scoped submission view model.
     */
    private val dealsViewModel: ExplorationViewModel by activityViewModels { viewModelFactory }
    private val tabViewModel: MainTabsViewModel by activityViewModels { viewModelFactory }

    override fun onFilterChanged(
        filterId: Long,
        setEnabled: Boolean
    ) {
        dealsViewModel.updateFilter(filterId, setEnabled)
    }

    override fun selectTab(index: Int) {
        pages.currentItem = index
    }

    override fun onAttach( context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the menu callbacks below are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu( menu: Menu,  inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_mainviewpager, menu)
    }

    override fun onOptionsItemSelected( item: MenuItem): Boolean {
        when {
            item.itemId == R.id.menu_thread_add -> submissionViewModel.showSubmissionMenu()
            item.itemId == R.id.menu_thread_settings -> activityBridge.openThreadSettings(requireActivity())
            else -> return false
        }
        // Returning true marks the item as handled; unmatched items return false so other handlers
        // can take them.
        return true
    }

    override fun onViewCreated( view: View,  savedInstanceState: Bundle?) {
        val tabTypeValues = resources.getStringArray(R.array.main_tab_deal_threads_start_tab_values)

        // A null LiveData value counts as signed out.
        val isAuthenticated = appInstanceInfoCache.isAuthenticated.value ?: false
        // A signed-in user and a country with for-you enabled both get the for-you titles; only
        // when neither holds are the plain titles used. The title count also sets the adapter's
        // page count.
        val userTitleArray = when {
            isAuthenticated -> R.array.tab_titles_deal_threads_for_you
            countryConfigurationProvider.isForYouEnabled() -> R.array.tab_titles_deal_threads_for_you
            else -> R.array.tab_titles_deal_threads
        }
        val tabTitleArray = resources.getStringArray(userTitleArray)

        val initialTimeFrame = this.initialTimeFrame ?:
            // Fall back to the default selected time frame position from resources.
            TimeFrame.values().first { it.index == resources.getInteger(R.integer.selected_time_frame_position_default) }
        pagerAdapter = MainPagerAdapter(this, tabTitleArray.size, tabTypeValues, initialTimeFrame)
        viewPager = view.findViewById<ViewPager2>(R.id.pager) .also {
            it.adapter = pagerAdapter
            // Keeps one page on each side of the current one alive.
            it.offscreenPageLimit = 1
            FragmentPagerUtils.reduceDragSensitivity(it)
        }
        // Registered through the lifecycle helper so it is removed when this fragment's view is
        // destroyed.
        registerViewPager2OnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabViewModel.onTabChanged()
            }
        })

        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
            ?: throw IllegalStateException("No TabLayout with ID `tab_layout` found !")
        // Passes false for autoRefresh, so tabs are not rebuilt when the adapter's data changes;
        // TabTitleStrategy supplies each tab's title.
        TabLayoutMediator(tabLayout, pages, false, TabTitleStrategy(tabTitleArray)).attach()
        FragmentTabHelper.attachTabLayout(tabLayout, childFragmentManager, pages)

        // Select the initial tab only on first creation.
        if (savedInstanceState == null) {
            // Falls back to index 1, the second tab, when there are no arguments or no
            // SELECTED_TAB entry.
            val selectedTab = arguments?.getInt(SELECTED_TAB, DEFAULT_INDEX) ?: DEFAULT_INDEX
            // Jumps without a scroll animation. Skipping this step on restore keeps the page the
            // pager restored.
            pages.setCurrentItem(selectedTab, false)
        }

        threadCreationLauncher = registerThreadCreationLauncher(appInstanceInfoCache) { bundle: Bundle? ->
            val hostActivity = requireActivity()
            // A missing bundle or missing entry counts as type 1. For example, 1 and 2 open the
            // check activity with false and true, and 3 uses the bridge's submission intent.
            val intent =  when (bundle?.getLong(SELECTED_THREAD_TYPE_ID, 1L) ?: 1L) {
                1L -> ThreadSubmissionCheckActivity.createIntent(hostActivity, false)
                2L -> ThreadSubmissionCheckActivity.createIntent(hostActivity, true)
                3L -> activityBridge.createThreadSubmissionIntent(hostActivity)
                else -> {
                    Logger.log(
                        LogLevel.ERROR,
                        MAIN_VIEWPAGER_FRAGMENT_TAG,
                        "Unexpected result from ThreadCreationBottomSheet!"
                    )
                    // Any other id is logged and yields null, so no activity is started.
                    null
                }
            }
            intent?.let { startActivity(it) }
        }

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // re-added with a new view.
        submissionViewModel.events.observe(viewLifecycleOwner, FragmentEventObserver(this))

        // With for-you enabled, the titles do not depend on sign-in, so only otherwise do the tabs
        // track authentication changes.
        if (!countryConfigurationProvider.isForYouEnabled()) {
            appInstanceInfoCache.isAuthenticated.observe(viewLifecycleOwner, TabLayoutObserver(tabLayout))
        }
    }

    override fun bindFragmentManager( fragmentManager: FragmentManager) {
        FragmentManagerBinder.bind(this, fragmentManager)
    }

    companion object {

        private const val MAIN_VIEWPAGER_FRAGMENT_TAG = "MainViewPagerFragment"
        private const val DEFAULT_INDEX = 1
        /**
         * Argument key read for the start tab on first creation.
         */
        private const val SELECTED_TAB = "arg:selected_tab"
        private const val TIME_FRAME = "arg:time_frame"
        /**
         * Bundle key read from the thread-creation result to pick the submission screen.
         */
        private const val SELECTED_THREAD_TYPE_ID = "com.pelnono.presentation.extras:selected_thread_type_id"
    }

}

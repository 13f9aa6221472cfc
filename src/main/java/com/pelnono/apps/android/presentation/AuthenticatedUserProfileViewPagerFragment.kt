/*
 * Shows the signed-in user's profile as ViewPager2 pages with a linked TabLayout and a settings
 * menu item. Dependencies are injected in onAttach, so they exist before onViewCreated builds the
 * pager. onViewCreated builds the adapter with the user id read from the cache at that moment. It
 * links tabs to pages with titles from a string array and listens for page changes only while the
 * view is started. Selecting the first page cancels a scheduled notification, and any other page
 * hides the banner in the activity-scoped ProfileViewModel. The settings item is visible only
 * while the user state is Loaded.
 */
package com.pelnono.apps.android.presentation

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tippingcanoe.promodescuentos.R
import an.ProfileBannerState
import an.ProfileViewModel
import tabhost.FragmentManagerBinder
import tabhost.TabSelectionListener
import tabhost.ViewPagerOwner
import analytics.AnalyticsUserProperties
import javax.inject.Inject
import bridge.ActivityBridge
import nf.ProfileStateObserver
import appinfo.AppInstanceInfoCache
import helpers.FragmentPagerUtils
import helpers.FragmentTabHelper
import injection.Injector
import tabtitles.TabTitleStrategy
import tg.AuthenticatedProfilePagerAdapter
import wh.CancelAndroidNotificationScheduler
import zk.UserState

class AuthenticatedUserProfileViewPagerFragment : Fragment(
    R.layout.fragment_authenticated_user_profile_viewpager2
),
    TabSelectionListener,
    ViewPagerOwner {

    /**
     * Assigned in onViewCreated, so selectTab or pages called before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager2
    override val pages get() = viewPager
    lateinit var tabLayout: TabLayout
    lateinit var adapter: AuthenticatedProfilePagerAdapter
    /**
     * Filled by setter injection during Injector.inject in onAttach.
     */
    lateinit var appInstanceInfoCache: AppInstanceInfoCache
        @Inject set

    @Inject
    lateinit var activityBridge: ActivityBridge

    @Inject
    lateinit var cancelAndroidNotificationScheduler: CancelAndroidNotificationScheduler

    override fun selectTab(position: Int) {
        viewPager.currentItem = position
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so every injected field is set before any later
        // lifecycle callback reads it.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_profile, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Null when the cache has no user state yet; the item is then left unhandled and false
        // lets others process it.
        val userId = appInstanceInfoCache.userState.value?.userId()
        return if (item.itemId == R.id.menu_profile_settings && userId != null) {
            AnalyticsUserProperties.logEvent(requireContext(), "open_settings_account", null)
            activityBridge.openSettings(requireActivity(), userId)
            true
        } else {
            false
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_profile_settings)?.apply {
            // Any state other than Loaded hides the item, so settings cannot be opened without a
            // loaded user.
            isVisible = appInstanceInfoCache.userState.value is UserState.Loaded
        }
    }

    /**
     * Shared with the host activity, so other fragments of that activity see the same banner
     * state; the host must be MainActivity or the cast throws.
     */
    private val viewModel by activityViewModels<ProfileViewModel>(
        factoryProducer = { (requireActivity() as MainActivity).viewModelFactory }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager = view.findViewById(R.id.pager)
        FragmentPagerUtils.reduceDragSensitivity(viewPager)

        tabLayout = view.findViewById<TabLayout>(R.id.tab_layout) ?: throw IllegalStateException(
            "No tab_layout found !"
        )
        FragmentTabHelper.attachTabLayout(tabLayout, childFragmentManager, viewPager)

        // Read once here; null when no user state has been published yet, and the adapter receives
        // that null.
        val userId = appInstanceInfoCache.userState.value?.userId()

        adapter = AuthenticatedProfilePagerAdapter(
            this,
            userId
        )
        viewPager.adapter = adapter
        // tab layout, tab item
        val tabStrategy = TabTitleStrategy(
            resources.getStringArray(R.array.tab_titles_user_profile_authenticated)
        )
        // autoRefresh is false, so tabs are built once on attach and not rebuilt when adapter data
        // changes.
        TabLayoutMediator(tabLayout, viewPager, false, tabStrategy).attach()

        // Now that the pager is setup, we can add the page change callback when starting to listen
        // for page change.
        val pageChangeCallback = AuthenticatedPageChangeCallback()
        // Tying the callback to the view's start/stop means page selections during restore or
        // while stopped are not reported, and the callback never outlives the view.
        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) = viewPager.registerOnPageChangeCallback(pageChangeCallback)
                override fun onStop(owner: LifecycleOwner) = viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
            }
        )

        // Only on first creation; after recreation ViewPager2 restores its own saved position,
        // which this would override.
        if (savedInstanceState == null) {
            // Default tab to show.
            val initialTabIndex = arguments?.getInt("arg:selected_tab", INITIAL_TAB) ?: INITIAL_TAB
            viewPager.setCurrentItem(initialTabIndex, false)
        }

        // Bound to the view lifecycle, so the observer stops when the view is destroyed, not when
        // the fragment is.
        appInstanceInfoCache.userState.observe(viewLifecycleOwner, ProfileStateObserver(this))
    }

    fun bindFragmentManager(fragmentManager: FragmentManager) =
        FragmentManagerBinder.bind(this, fragmentManager)

    private inner class AuthenticatedPageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Example: selecting page 0 cancels "keyword_alert"; selecting page 1 or 2 only sets
            // the banner to HIDE.
            when (position) {
                0 -> {
                    cancelAndroidNotificationScheduler.cancel("keyword_alert")
                }
                else -> {
                    viewModel.setBannerState(ProfileBannerState.HIDE)
                }
            }
        }
    }

    companion object {
        const val INITIAL_TAB = 0
    }
}

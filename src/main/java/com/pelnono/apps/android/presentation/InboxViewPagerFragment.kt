/*
 * Shows the inbox as ViewPager2 pages with a TabLayout whose tabs use a counter layout.
 * Dependencies are injected in onAttach, and onViewCreated builds the adapter, the tab titles and
 * the custom tab views. onActivityCreated then starts observing the inbox count against the view
 * lifecycle. A page-change callback, active only while the view is started, cancels the
 * notification keyed to the selected first or second page.
 */
package com.pelnono.apps.android.presentation

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tippingcanoe.promodescuentos.R
import tabhost.FragmentManagerBinder
import tabhost.TabSelectionListener
import tabhost.ViewPagerOwner
import javax.inject.Inject
import nf.InboxCountObserver
import appinfo.AppInstanceInfoCache
import helpers.FragmentPagerUtils
import helpers.FragmentTabHelper
import injection.Injector
import tg.InboxPagerAdapter
import tabtitles.TabTitleStrategy
import wh.CancelAndroidNotificationScheduler

class InboxViewPagerFragment : Fragment(
    R.layout.fragment_inbox_viewpager2
), TabSelectionListener, ViewPagerOwner {

    lateinit var appInstanceInfoCache: AppInstanceInfoCache
        @Inject set
    lateinit var cancelAndroidNotificationScheduler: CancelAndroidNotificationScheduler
        @Inject set
    lateinit var viewPager: ViewPager2
    override val pages get() = viewPager
    lateinit var pagerAdapter: FragmentStateAdapter
    lateinit var tabLayout: TabLayout

    override fun selectTab(position: Int) {
        viewPager.currentItem = position
    }

    /**
     * Runs after onViewCreated, so the tabs with counter views already exist when
     * InboxCountObserver first receives a count.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        appInstanceInfoCache.inboxCount.observe(
            viewLifecycleOwner, InboxCountObserver(this)
        )
    }

    override fun onAttach(context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabTitles = resources.getStringArray(R.array.tab_titles_inbox)
        pagerAdapter = InboxPagerAdapter(this)

        viewPager = view.findViewById<ViewPager2>(R.id.pager).apply {
            adapter = pagerAdapter
        }
        FragmentPagerUtils.reduceDragSensitivity(viewPager)

        tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
            ?: throw IllegalStateException("No tab_layout found in parent activity!")
        // attach() creates one tab per adapter item, so tabCount is only meaningful after this
        // call.
        TabLayoutMediator(
            tabLayout, viewPager, false, TabTitleStrategy(
                tabTitles
            )
        ).attach()
        // Fill gravity with auto mode lets tabs stretch when they fit and scroll when they do not.
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.tabMode = TabLayout.MODE_AUTO

        // Must follow attach(); with autoRefresh false the mediator does not rebuild tabs on
        // adapter changes, so these custom views stay in place.
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.setCustomView(R.layout.tab_item_with_counter)
        }

        FragmentTabHelper.attachTabLayout(tabLayout, childFragmentManager, viewPager)

        // Now that the pager is setup, we can add the page change callback.
        val pageChangeCallback = InboxPageChangeCallback()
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
    }

    fun bindFragmentManager(fragmentManager: FragmentManager) =
        FragmentManagerBinder.bind(this, fragmentManager)

    private inner class InboxPageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Pages from index 2 upward cancel nothing.
            when (position) {
                0 -> {
                    cancelAndroidNotificationScheduler.cancel("dealbot")
                }
                1 -> {
                    cancelAndroidNotificationScheduler.cancel("conversation")
                }
            }
        }
    }

    companion object {
        const val INITIAL_TAB = 0
    }
}

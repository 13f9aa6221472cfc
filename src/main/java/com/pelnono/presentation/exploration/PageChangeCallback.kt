package com.pelnono.presentation.exploration

import androidx.viewpager2.widget.ViewPager2

/** Rebuilds the menu on each page change, so the filter icon shows the shown page's criteria. */
class PageChangeCallback(private val fragment: ExplorationThreadListViewPagerFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // The activity is null while the fragment is detached, and then nothing is rebuilt.
        fragment.activity?.invalidateOptionsMenu()
    }
}

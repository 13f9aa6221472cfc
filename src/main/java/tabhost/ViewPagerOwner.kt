/*
 * Exposes the ViewPager2 that holds a screen's pages.
 */
package tabhost

import androidx.viewpager2.widget.ViewPager2

interface ViewPagerOwner {
    val pages: ViewPager2
}

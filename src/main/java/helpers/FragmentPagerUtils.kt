package helpers

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

object FragmentPagerUtils {
    /** Makes a horizontal swipe need three times the usual travel, so vertical lists inside scroll easily. */
    @JvmStatic
    fun reduceDragSensitivity(pager: ViewPager2) {
        // Reads private fields by reflection; if a library update renames them, getDeclaredField
        // throws NoSuchFieldException.
        val recycler = ViewPager2::class.java.getDeclaredField("mRecyclerView").apply { isAccessible = true }.get(pager)
        val touchSlop = RecyclerView::class.java.getDeclaredField("mTouchSlop").apply { isAccessible = true }
        // E.g. a slop of 8 px becomes 24 px; a second call on the same pager multiplies again, to
        // nine times.
        touchSlop.set(recycler, touchSlop.getInt(recycler) * 3)
    }
}

object FragmentTabHelper {
    /** Tapping the selected tab again scrolls its page back to the top. */
    @JvmStatic
    fun attachTabLayout(tabLayout: TabLayout, fragmentManager: FragmentManager, pager: ViewPager2) {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {
                // FragmentStateAdapter tags pages "f" + item id, and the default item id is the
                // position; other pages do nothing.
                val page = fragmentManager.findFragmentByTag("f" + pager.currentItem)
                (page as? fn.BaseFragment)?.containerDelegate?.resetScroll()
            }
        })
    }
}

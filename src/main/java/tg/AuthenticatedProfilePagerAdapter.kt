/*
 * Supplies the profile pager's three thread-list pages for the current userId, using item ids tied
 * to that user so pages made for one user are not kept for another.
 */
package tg

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.thread.ThreadListFragment
import zk.ThreadSort
import zo.ThreadListViewModel

/** The signed-in user's pages: their keyword alerts' deals, their threads, their saved threads; none without a user. */
class AuthenticatedProfilePagerAdapter(fragment: Fragment, var userId: Long?) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = if (userId == null) 0 else 3

    /**
     * Packs user and position into one id: user 7, position 2 gives 23; with no user the id is
     * just the position.
     */
    override fun getItemId(position: Int) = (userId ?: 0) * 3 + position

    /**
     * Reverses getItemId: 23 / 3 is 7, so id 23 belongs to user 7; with no user no id is kept.
     */
    override fun containsItem(itemId: Long) = userId != null && itemId / 3 == userId

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> ThreadListFragment.newInstance(Criteria(sortBy = ThreadSort.NEW, isDiscussion = false, source = ThreadListViewModel.SOURCE_ALERTS), "profile_alerts", false)
        // Only this page filters by userId; the alerts and saved pages filter by source instead.
        1 -> ThreadListFragment.newInstance(Criteria(sortBy = ThreadSort.NEW, userId = userId), "profile_threads", false)
        else -> ThreadListFragment.newInstance(Criteria(sortBy = ThreadSort.NEW, source = ThreadListViewModel.SOURCE_SAVED), "profile_saved", false)
    }
}

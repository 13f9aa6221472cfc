/*
 * Builds the inbox pager's two pages: the alerts thread list at position 0 and the conversations
 * list after it.
 */
package tg

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.thread.ThreadListFragment
import inbox.ConversationsFragment
import zk.ThreadSort
import zo.ThreadListViewModel

/** The inbox: the deals that the user's keyword alerts matched, then the user's conversations. */
class InboxPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment = if (position == 0) {
        ThreadListFragment.newInstance(Criteria(sortBy = ThreadSort.NEW, isDiscussion = false, source = ThreadListViewModel.SOURCE_ALERTS), "inbox_alerts", false)
    } else {
        // Any position other than 0 gets conversations; with two items that is only position 1.
        ConversationsFragment()
    }
}

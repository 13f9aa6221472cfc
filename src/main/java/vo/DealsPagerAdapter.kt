/*
 * Builds two thread-list pages from their own criteria: deals at position 0 and discussions after
 * it, each tagged with its list name.
 */
package vo

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.thread.ThreadListFragment

/** The filterable exploration pages: the deals list, then the discussions list. */
class DealsPagerAdapter(
    fragment: Fragment, private val dealsCriteria: Criteria, private val discussionsCriteria: Criteria, private val historyItemNeeded: Boolean
) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 2

    /**
     * Any position other than 0 gets the discussions criteria and tag.
     */
    override fun createFragment(position: Int) =
        ThreadListFragment.newInstance(if (position == 0) dealsCriteria else discussionsCriteria, if (position == 0) "exploration_deals" else "exploration_discussions", historyItemNeeded)
}

/*
 * Builds two thread-list pages for one exploration list, each using the list's criteria with a
 * different sort. The list type picks the pair of sorts: page 0 gets the first and page 1 the
 * second.
 */
package tn

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelnono.presentation.exploration.ListType
import com.pelnono.presentation.model.ExplorationDefinition
import com.pelnono.presentation.thread.ThreadListFragment
import zk.ThreadSort

/** The exploration pages of one list in two sorts, by its list type. */
class DiscussionsPagerAdapter(
    fragment: Fragment, private val definition: ExplorationDefinition.MultiList, private val historyItemNeeded: Boolean
) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment {
        // Used as an expression, this when must cover every list type, so adding a type needs its
        // own pair here.
        val sorts = when (definition.listType) {
            ListType.DealsFromGroupCategories, ListType.DealsFromSingleGroup, ListType.DealsFromUserSubscriptions -> ThreadSort.TEMPERATURE to ThreadSort.NEW
            ListType.DiscussionsFromGroupCategories, ListType.DiscussionsFromSingleGroup -> ThreadSort.NEW to ThreadSort.LAST_REPLIED
            ListType.ThreadsFromMerchant -> ThreadSort.RELEVANCE to ThreadSort.COMMENTED
            ListType.ThreadsFromUser -> ThreadSort.RELEVANCE to ThreadSort.DISCUSSED
        }
        // Example: a merchant list sorts by relevance at position 0 and by most commented at
        // position 1.
        val sort = if (position == 0) sorts.first else sorts.second
        // Copies the criteria, changing only the sort, and tags the page with "exploration_" plus
        // the sort's API value.
        return ThreadListFragment.newInstance(definition.criteria.copy(sortBy = sort), "exploration_" + sort.apiValue, historyItemNeeded)
    }
}

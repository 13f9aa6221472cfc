/*
 * Hosts the exploration pager for one group's deals in a frame it creates. The pager is added only
 * on a first creation, since the child fragment manager restores it afterwards. The group id,
 * opening sort and history flag come from this fragment's arguments and are passed on in the
 * child's arguments.
 */
package group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.pelnono.presentation.exploration.ExplorationThreadListViewPagerFragment
import com.pelnono.presentation.exploration.ListType
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.model.ExplorationDefinition
import com.tippingcanoe.promodescuentos.R
import zk.ThreadSort

/** A group's deals in the exploration tabs (hot, new), opened on arg:selected_tab. */
class GroupDealsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.group_pager_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child manager has already restored the pager; adding it again would
        // place a second one in the frame.
        if (savedInstanceState != null) return
        val args = requireArguments()
        // Tab 1 opens sorted by new; any other value, including a missing arg read as 0, opens
        // sorted by temperature.
        val criteria = Criteria(
            groupId = args.getLong("arg:group_id"), isDiscussion = false,
            sortBy = if (args.getInt("arg:selected_tab") == 1) ThreadSort.NEW else ThreadSort.TEMPERATURE
        )
        val fragment = ExplorationThreadListViewPagerFragment().apply {
            arguments = bundleOf(
                "arg:exploration_definition" to ExplorationDefinition.MultiList(criteria, ListType.DealsFromSingleGroup),
                "arg:history_item_needed" to args.getBoolean("arg:history_item_needed")
            )
        }
        // add rather than replace, because the frame is empty on a first creation; commitNow makes
        // the child present before this method returns.
        childFragmentManager.beginTransaction().add(R.id.group_pager_content, fragment, "ExplorationThreadListViewPagerFragment").commitNow()
    }
}

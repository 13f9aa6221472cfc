/*
 * Hosts a thread-list pager for one user's threads inside a frame it creates, and swaps that pager
 * when the shared profile arguments name a different user. On a first creation, onViewCreated
 * builds the child from the fragment's own arguments. After that, an observer of
 * profileViewModel's profileArgs calls show for any non-null user id that differs from the stored
 * one. It first writes the new id back into the arguments. show replaces the child synchronously
 * under TAG, so pagerFragment, selectTab and refresh can reach it at once, and selectedPage
 * records the tab it opened.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import com.pelnono.presentation.exploration.ExplorationThreadListViewPagerFragment
import com.pelnono.presentation.exploration.ListType
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.model.ExplorationDefinition
import com.tippingcanoe.promodescuentos.R
import userprofile.UserProfileArgsViewModel
import tracking.UserProfileArgs
import we.Refreshable
import zk.ThreadSort

/** A user's threads, in the exploration tabs; other profile args (another user) replace them. */
class UserProfileViewPagerFragment : Fragment(), Refreshable {
    /**
     * Lazy, so the view model is created on the first .value read. By default viewModels() scopes
     * it to this fragment, so setUserId and the observer in onViewCreated share one instance.
     */
    @JvmField
    val profileViewModel: Lazy<UserProfileArgsViewModel> = viewModels()

    /** The page shown, for page-view tracking. */
    @JvmField
    val selectedPage = MutableLiveData<Int>()

    /**
     * Looked up by TAG on each read rather than cached, so it is null until show has committed a
     * child, and it follows each replace.
     */
    private val pagerFragment get() = childFragmentManager.findFragmentByTag(TAG) as ExplorationThreadListViewPagerFragment?

    fun selectTab(tab: Int) {
        // Does nothing if no pager child has been added yet or its pages view is null.
        pagerFragment?.pages?.currentItem = tab
    }

    fun setUserId(userId: Long) {
        // -1 stands for no user and becomes a null userId, which the observer skips. Any other id,
        // e.g. 42, is posted with no tracking information and reloads the list if it differs from
        // the stored id.
        profileViewModel.value.profileArgs.value = UserProfileArgs(if (userId == -1L) null else userId, null)
    }

    /**
     * Goes through the child fragment manager, which holds the pager that show added.
     */
    override fun refresh() = refresh(childFragmentManager)

    /**
     * The frame's id is the container that show replaces into.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.user_pager_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments bundle doubles as state: the observer overwrites the user id and tracking
        // information in it, and the fragment manager keeps arguments across recreation.
        val args = requireArguments()
        // Only on a first creation: after recreation the child manager restores the pager itself,
        // and building it again would replace the restored one.
        if (savedInstanceState == null) show(args.getLong(ARG_USER_ID), args.getInt(ARG_SELECTED_TAB))
        profileViewModel.value.profileArgs.observe(viewLifecycleOwner) { profile ->
            if (profile.userId != null && profile.userId != args.getLong(ARG_USER_ID)) {
                // Storing the id before showing means a repeated emission of the same profile
                // fails the check above and does not rebuild the pager. LiveData hands its last
                // value to each new view's observer.
                args.putLong(ARG_USER_ID, profile.userId)
                args.putString(ARG_EXTRA_TRACKING_INFORMATION, profile.extraTrackingInformation)
                // A newly chosen user always opens on tab 0, the relevance sort.
                show(profile.userId, 0)
            }
        }
    }

    /** The exploration fragment picks its first tab by the sort: relevance is the first tab, most discussed the second. */
    private fun show(userId: Long, tab: Int) {
        // Tab 1 maps to the discussed sort; any other value, e.g. 0 or 5, maps to relevance.
        val definition = ExplorationDefinition.MultiList(
            Criteria(userId = userId, sortBy = if (tab == 1) ThreadSort.DISCUSSED else ThreadSort.RELEVANCE), ListType.ThreadsFromUser
        )
        val fragment = ExplorationThreadListViewPagerFragment().apply { arguments = bundleOf("arg:exploration_definition" to definition) }
        // replace drops the previous user's pager, and commitNow makes the new one findable by TAG
        // before this method returns.
        childFragmentManager.beginTransaction().replace(R.id.user_pager_content, fragment, TAG).commitNow()
        // Set after the commit, so observers see the tab only once its pager exists.
        selectedPage.value = tab
    }

    private companion object {
        const val TAG = "ExplorationThreadListViewPagerFragment"
        const val ARG_USER_ID = "arg:user_id"
        const val ARG_SELECTED_TAB = "arg:selected_tab"
        const val ARG_EXTRA_TRACKING_INFORMATION = "arg:extra_tracking_information"
    }
}

/*
 * Shows one merchant's threads by hosting an exploration pager as a child fragment. On first
 * creation it builds the pager from its arguments. Afterwards it watches the shared view model for
 * MerchantChanged events and rebuilds the pager for the new merchant. The arguments are rewritten
 * on each change, so later comparisons and a recreated fragment use the current merchant.
 */
package merchant

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.pelnono.presentation.exploration.ExplorationThreadListViewPagerFragment
import com.pelnono.presentation.exploration.ListType
import com.pelnono.presentation.model.Criteria
import com.pelnono.presentation.model.ExplorationDefinition
import com.tippingcanoe.promodescuentos.R
import event.MerchantPagerEvent
import viewmodel.MerchantPagerViewModel
import we.Refreshable
import zk.ThreadSort

/** A merchant's threads, in the exploration tabs; another merchant (MerchantChanged) replaces them. */
class MerchantViewPagerFragment : Fragment(), Refreshable {
    @JvmField
    val viewModelLazy: Lazy<MerchantPagerViewModel> = viewModels()

    /**
     * Found by TAG in the child manager; reading it before show has committed throws.
     */
    private val pagerFragment get() = childFragmentManager.findFragmentByTag(TAG) as ExplorationThreadListViewPagerFragment

    fun getViewPager(): ViewPager2 = pagerFragment.pages

    /**
     * A refresh is passed on to the child fragments.
     */
    override fun refresh() = refresh(childFragmentManager)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.merchant_pager_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // Only on first creation; after recreation the fragment manager restores the child pager
        // itself.
        if (savedInstanceState == null) show(args.getLong(ARG_MERCHANT_ID), args.getInt(ARG_SELECTED_TAB), args.getBoolean(ARG_HISTORY_ITEM_NEEDED))
        // Only a non-null merchant id different from the one in the arguments rebuilds the pager;
        // a repeat of the same merchant is ignored.
        viewModelLazy.value.events.observe(viewLifecycleOwner) { event ->
            if (event is MerchantPagerEvent.MerchantChanged && event.merchantId != null && event.merchantId != args.getLong(ARG_MERCHANT_ID)) {
                // Writing back into the arguments makes the next comparison use the new merchant.
                args.putLong(ARG_MERCHANT_ID, event.merchantId)
                args.putBoolean(ARG_HISTORY_ITEM_NEEDED, event.historyItemNeeded)
                // A new merchant always opens on tab 0, the relevance sort.
                show(event.merchantId, 0, event.historyItemNeeded)
            }
        }
    }

    /** The exploration fragment picks its first tab by the sort: relevance is the first tab, most commented the second. */
    private fun show(merchantId: Long, tab: Int, historyItemNeeded: Boolean) {
        // Tab 1 maps to the most-commented sort; tab 0 and any other value map to relevance.
        val definition = ExplorationDefinition.MultiList(
            Criteria(merchantId = merchantId, sortBy = if (tab == 1) ThreadSort.COMMENTED else ThreadSort.RELEVANCE), ListType.ThreadsFromMerchant
        )
        val fragment = ExplorationThreadListViewPagerFragment().apply {
            arguments = bundleOf("arg:exploration_definition" to definition, "arg:history_item_needed" to historyItemNeeded)
        }
        // commitNow adds the child at once, so pagerFragment and getViewPager can find it right
        // after show returns.
        childFragmentManager.beginTransaction().replace(R.id.merchant_pager_content, fragment, TAG).commitNow()
    }

    private companion object {
        const val TAG = "ExplorationThreadListViewPagerFragment"
        const val ARG_MERCHANT_ID = "arg:merchant_id"
        const val ARG_SELECTED_TAB = "arg:selected_tab"
        const val ARG_HISTORY_ITEM_NEEDED = "arg:history_item_needed"
    }
}

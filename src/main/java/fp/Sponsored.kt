/*
 * Sponsored slots in thread lists. SponsoredItemDisplayModel wraps a SponsoredItemDataHolder in
 * one class for each kind of thread (deal, discussion, feedback) and look (regular, promoted), or
 * in a placeholder. The placeholder delegate shows only the sponsor label and info button. The
 * thread delegates let a ThreadRowDelegate draw the row, then wire its buttons to callbacks that
 * receive the data holder. The deal, discussion and feedback delegates differ only in which
 * actions they pass on, and each bind ends with onBound.
 */
package fp

import android.view.View
import android.widget.TextView
import ap.DealAdapterDelegate
import ap.DiscussionAdapterDelegate
import ap.FeedbackAdapterDelegate
import ap.ThreadRowDelegate
import bp.ThreadDisplayModel.ThreadDataHolder
import com.tippingcanoe.promodescuentos.R
import dn.AdapterDelegate
import en.ListItem
import javax.inject.Inject
import op.ImageLoader

/** A sponsor's slot in a list: a thread it promotes, or a placeholder until there is one. */
sealed class SponsoredItemDisplayModel : ListItem {
    abstract val dataHolder: SponsoredItemDataHolder
    /**
     * Offset from the sponsor id: sponsoredId 7 gives -1007, so sponsored ids of 0 and up stay
     * below the fixed rows' ids.
     */
    override val id get() = -1000 - dataHolder.sponsoredId
    /**
     * Equal content needs the same concrete class and an equal holder, so a placeholder replaced
     * by a deal with the same holder keeps its id but counts as changed.
     */
    override fun isContentEqual(otherItem: Any?) =
        otherItem is SponsoredItemDisplayModel && otherItem.javaClass == javaClass && otherItem.dataHolder == dataHolder

    /**
     * thread may be null; the thread delegates require it, while the placeholder never reads it.
     */
    data class SponsoredItemDataHolder(val sponsoredId: Long, val sponsor: String, val thread: ThreadDataHolder?)

    data class Placeholder(override val dataHolder: SponsoredItemDataHolder) : SponsoredItemDisplayModel()

    /**
     * Regular and Promoted add no data, only a distinct class, which isContentEqual compares.
     */
    sealed class Deal : SponsoredItemDisplayModel() {
        data class Regular(override val dataHolder: SponsoredItemDataHolder) : Deal()
        data class Promoted(override val dataHolder: SponsoredItemDataHolder) : Deal()
    }

    sealed class Discussion : SponsoredItemDisplayModel() {
        data class Regular(override val dataHolder: SponsoredItemDataHolder) : Discussion()
        data class Promoted(override val dataHolder: SponsoredItemDataHolder) : Discussion()
    }

    sealed class Feedback : SponsoredItemDisplayModel() {
        data class Regular(override val dataHolder: SponsoredItemDataHolder) : Feedback()
        data class Promoted(override val dataHolder: SponsoredItemDataHolder) : Feedback()
    }
}

typealias SponsoredAction = (SponsoredItemDisplayModel.SponsoredItemDataHolder) -> Unit

class SponsoredThreadPlaceholderAdapterDelegate(private val onBound: SponsoredAction, private val onInfo: SponsoredAction) :
    AdapterDelegate(R.layout.item_sponsored_placeholder) {
    override fun bind(view: View, item: ListItem) {
        // The cast throws for anything but a SponsoredItemDisplayModel.
        val holder = (item as SponsoredItemDisplayModel).dataHolder
        view.findViewById<TextView>(R.id.sponsored_label).text = view.context.getString(R.string.thread_sponsored, holder.sponsor)
        view.findViewById<View>(R.id.sponsored_info).setOnClickListener { onInfo(holder) }
        // Called on every bind, after the label and the info listener are set.
        onBound(holder)
    }

    class Factory @Inject constructor() {
        fun create(onBound: SponsoredAction, onInfo: SponsoredAction, imageLoader: ImageLoader) =
            SponsoredThreadPlaceholderAdapterDelegate(onBound, onInfo)
    }
}

/**
 * A sponsored thread: drawn by the thread row delegate of its variant (1 regular, 2 promoted), labelled with
 * its sponsor, its actions going to the sponsored callbacks; a null action keeps the row's button hidden.
 */
open class SponsoredThreadAdapterDelegate(
    private val variant: Int, private val regular: ThreadRowDelegate, private val promoted: ThreadRowDelegate,
    private val onBound: SponsoredAction, private val onItemClicked: SponsoredAction, private val onThreadClicked: SponsoredAction,
    private val onComments: SponsoredAction, private val onBookmark: SponsoredAction?, private val onGetDeal: SponsoredAction?,
    private val onVoteDown: SponsoredAction?, private val onVoteUp: SponsoredAction?, private val onInfo: SponsoredAction
) : AdapterDelegate(R.layout.item_thread) {
    override fun bind(view: View, item: ListItem) {
        val holder = (item as SponsoredItemDisplayModel).dataHolder
        (if (variant == 2) promoted else regular).bindThread(view, holder.thread!!, view.context.getString(R.string.thread_sponsored, holder.sponsor))
        // A null action sets no listener on that view.
        fun wire(id: Int, action: SponsoredAction?) = action?.let { view.findViewById<View>(id).setOnClickListener { it(holder) } }
        // A tap on the row goes to onThreadClicked, and a tap on the label goes to onItemClicked.
        view.setOnClickListener { onThreadClicked(holder) }
        wire(R.id.thread_label, onItemClicked)
        wire(R.id.thread_comments, onComments)
        wire(R.id.thread_bookmark, onBookmark)
        wire(R.id.thread_get_deal, onGetDeal)
        wire(R.id.thread_vote_down, onVoteDown)
        wire(R.id.thread_vote_up, onVoteUp)
        // The info button is shown for every sponsored row and reports to onInfo.
        view.findViewById<View>(R.id.thread_info).apply {
            visibility = View.VISIBLE
            setOnClickListener { onInfo(holder) }
        }
        // Runs last, once the row is drawn and wired.
        onBound(holder)
    }
}

/**
 * Deals pass every action on.
 */
class SponsoredDealAdapterDelegate(
    variant: Int, deal: DealAdapterDelegate, promotedDeal: DealAdapterDelegate, onBound: SponsoredAction, onItemClicked: SponsoredAction,
    onThreadClicked: SponsoredAction, onComments: SponsoredAction, onBookmark: SponsoredAction, onGetDeal: SponsoredAction,
    onVoteDown: SponsoredAction, onVoteUp: SponsoredAction, onInfo: SponsoredAction
) : SponsoredThreadAdapterDelegate(variant, deal, promotedDeal, onBound, onItemClicked, onThreadClicked, onComments, onBookmark, onGetDeal, onVoteDown, onVoteUp, onInfo) {
    /**
     * An injectable factory; create only forwards its arguments to the constructor.
     */
    class Factory @Inject constructor() {
        fun create(
            variant: Int, deal: DealAdapterDelegate, promotedDeal: DealAdapterDelegate, onBound: SponsoredAction, onItemClicked: SponsoredAction,
            onThreadClicked: SponsoredAction, onComments: SponsoredAction, onBookmark: SponsoredAction, onGetDeal: SponsoredAction,
            onVoteDown: SponsoredAction, onVoteUp: SponsoredAction, onInfo: SponsoredAction
        ) = SponsoredDealAdapterDelegate(variant, deal, promotedDeal, onBound, onItemClicked, onThreadClicked, onComments, onBookmark, onGetDeal, onVoteDown, onVoteUp, onInfo)
    }
}

/**
 * Discussions pass null for get-deal and both votes, so those buttons get no listener.
 */
class SponsoredDiscussionAdapterDelegate(
    variant: Int, discussion: DiscussionAdapterDelegate, promotedDiscussion: DiscussionAdapterDelegate, onBound: SponsoredAction,
    onItemClicked: SponsoredAction, onThreadClicked: SponsoredAction, onComments: SponsoredAction, onBookmark: SponsoredAction, onInfo: SponsoredAction
) : SponsoredThreadAdapterDelegate(variant, discussion, promotedDiscussion, onBound, onItemClicked, onThreadClicked, onComments, onBookmark, null, null, null, onInfo) {
    class Factory @Inject constructor() {
        fun create(
            variant: Int, discussion: DiscussionAdapterDelegate, promotedDiscussion: DiscussionAdapterDelegate, onBound: SponsoredAction,
            onItemClicked: SponsoredAction, onThreadClicked: SponsoredAction, onComments: SponsoredAction, onBookmark: SponsoredAction, onInfo: SponsoredAction
        ) = SponsoredDiscussionAdapterDelegate(variant, discussion, promotedDiscussion, onBound, onItemClicked, onThreadClicked, onComments, onBookmark, onInfo)
    }
}

/**
 * Feedback also passes null for the bookmark, leaving only the label, comments, row and info
 * wired.
 */
class SponsoredFeedbackAdapterDelegate(
    variant: Int, feedback: FeedbackAdapterDelegate, promotedFeedback: FeedbackAdapterDelegate, onBound: SponsoredAction,
    onItemClicked: SponsoredAction, onThreadClicked: SponsoredAction, onComments: SponsoredAction, onInfo: SponsoredAction
) : SponsoredThreadAdapterDelegate(variant, feedback, promotedFeedback, onBound, onItemClicked, onThreadClicked, onComments, null, null, null, null, onInfo) {
    class Factory @Inject constructor() {
        fun create(
            variant: Int, feedback: FeedbackAdapterDelegate, promotedFeedback: FeedbackAdapterDelegate, onBound: SponsoredAction,
            onItemClicked: SponsoredAction, onThreadClicked: SponsoredAction, onComments: SponsoredAction, onInfo: SponsoredAction
        ) = SponsoredFeedbackAdapterDelegate(variant, feedback, promotedFeedback, onBound, onItemClicked, onThreadClicked, onComments, onInfo)
    }
}

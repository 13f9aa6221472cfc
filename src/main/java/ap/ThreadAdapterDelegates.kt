/*
 * Binds thread rows in a list, where each button and text appears only when the delegate has a
 * handler or data for it. ThreadRowDelegate does all the binding. The Deal, Discussion and
 * Feedback subclasses only choose which handlers are passed and which are null, and each Factory
 * builds its delegate from the same arguments. Every callback receives the row's ThreadDataHolder.
 */
package ap

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import bp.ThreadDisplayModel
import bp.ThreadDisplayModel.ThreadDataHolder
import com.pelnono.apps.android.widget.TintedCheckableImageButton
import com.tippingcanoe.promodescuentos.R
import dn.AdapterDelegate
import en.ListItem
import java.text.NumberFormat
import javax.inject.Inject
import op.DateFormatter
import op.ImageLoader

typealias ThreadAction = (ThreadDataHolder) -> Unit

/**
 * Binds a thread row (R.layout.item_thread); an action left null hides its button. Variant 1 is the
 * regular row, 2 the promoted one.
 */
open class ThreadRowDelegate(
    private val variant: Int, private val onShown: ThreadAction, private val onClicked: ThreadAction,
    private val onComments: ThreadAction, private val onBookmark: ThreadAction?, private val onGetDeal: ThreadAction?,
    private val onVoteDown: ThreadAction?, private val onVoteUp: ThreadAction?, private val onHidePinned: ThreadAction?,
    private val imageLoader: ImageLoader, private val dateFormatter: DateFormatter
) : AdapterDelegate(R.layout.item_thread) {

    /**
     * The item must be a ThreadDisplayModel. No label is passed here, so variant alone decides
     * whether the promoted label shows.
     */
    override fun bind(view: View, item: ListItem) = bindThread(view, (item as ThreadDisplayModel).data)

    fun bindThread(view: View, data: ThreadDataHolder, label: CharSequence? = null) {
        // Currency format of the device's default locale, made anew on each bind.
        val money = NumberFormat.getCurrencyInstance()
        // Null or empty text hides the view, so missing fields take no space.
        fun text(id: Int, value: CharSequence?) = view.findViewById<TextView>(id).apply {
            text = value
            visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Hidden when there is no handler or when shown rules it out. The click listener is still
        // set, and with a null handler a click does nothing.
        fun action(id: Int, action: ThreadAction?, shown: Boolean = true) = view.findViewById<View>(id).apply {
            visibility = if (action != null && shown) View.VISIBLE else View.GONE
            setOnClickListener { action?.invoke(data) }
        }
        view.setBackgroundResource(if (variant == 2) R.color.promoted_background else android.R.color.transparent)
        // An explicit label wins. Otherwise variant 2 shows the promoted text and any other
        // variant shows no label.
        text(R.id.thread_label, label ?: if (variant == 2) view.context.getString(R.string.thread_promoted) else null)
        text(R.id.thread_title, data.title)
        text(R.id.thread_merchant, data.merchantName)
        text(R.id.thread_price, data.price?.let { money.format(it) })
        // The next best price below is struck through; the assignment replaces the view's other
        // paint flags rather than adding to them.
        text(R.id.thread_next_best_price, data.nextBestPrice?.let { money.format(it) })
            .paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        // Temperature shows only when up-voting has a handler, so discussion and feedback rows
        // never show it.
        text(R.id.thread_temperature, if (onVoteUp != null) view.context.getString(R.string.thread_temperature, data.temperature) else null)
        text(R.id.thread_posted, view.context.getString(R.string.thread_posted, data.username, dateFormatter.format(data.posted)))
        view.findViewById<View>(R.id.thread_expired).visibility = if (data.expired) View.VISIBLE else View.GONE
        imageLoader.load(data.imageUrl, view.findViewById<ImageView>(R.id.thread_image), R.drawable.ic_thread_placeholder)
        // The vote's sign picks the selected arrow: positive selects up, negative selects down,
        // and zero selects neither.
        action(R.id.thread_vote_up, onVoteUp).isSelected = data.vote > 0
        action(R.id.thread_vote_down, onVoteDown).isSelected = data.vote < 0
        (action(R.id.thread_bookmark, onBookmark) as TintedCheckableImageButton).isChecked = data.bookmarked
        // Get-deal needs both a handler and a link; hide-pinned, next, needs a handler and a
        // pinned thread.
        action(R.id.thread_get_deal, onGetDeal, data.link != null)
        action(R.id.thread_hide_pinned, onHidePinned, data.pinned)
        (action(R.id.thread_comments, onComments) as TextView).text = view.context.getString(R.string.thread_comments, data.commentCount)
        view.setOnClickListener { onClicked(data) }
        // Called on every bind, so a row that is bound again after scrolling reports being shown
        // again.
        onShown(data)
    }
}

class DealAdapterDelegate(
    variant: Int, onShown: ThreadAction, onClicked: ThreadAction, onComments: ThreadAction, onBookmark: ThreadAction,
    onGetDeal: ThreadAction, onVoteDown: ThreadAction, onVoteUp: ThreadAction, onHidePinned: ThreadAction,
    imageLoader: ImageLoader, dateFormatter: DateFormatter
) : ThreadRowDelegate(variant, onShown, onClicked, onComments, onBookmark, onGetDeal, onVoteDown, onVoteUp, onHidePinned, imageLoader, dateFormatter) {
    class Factory @Inject constructor() {
        fun create(
            variant: Int, onShown: ThreadAction, onClicked: ThreadAction, onComments: ThreadAction, onBookmark: ThreadAction,
            onGetDeal: ThreadAction, onVoteDown: ThreadAction, onVoteUp: ThreadAction, onHidePinned: ThreadAction,
            imageLoader: ImageLoader, dateFormatter: DateFormatter
        ) = DealAdapterDelegate(variant, onShown, onClicked, onComments, onBookmark, onGetDeal, onVoteDown, onVoteUp, onHidePinned, imageLoader, dateFormatter)
    }
}

/**
 * Takes onShown before variant, unlike DealAdapterDelegate. It passes null for get-deal and both
 * votes, so those buttons and the temperature stay hidden.
 */
class DiscussionAdapterDelegate(
    onShown: ThreadAction, variant: Int, onClicked: ThreadAction, onComments: ThreadAction, onBookmark: ThreadAction,
    onHidePinned: ThreadAction, imageLoader: ImageLoader, dateFormatter: DateFormatter
) : ThreadRowDelegate(variant, onShown, onClicked, onComments, onBookmark, null, null, null, onHidePinned, imageLoader, dateFormatter) {
    class Factory @Inject constructor() {
        fun create(
            onShown: ThreadAction, variant: Int, onClicked: ThreadAction, onComments: ThreadAction, onBookmark: ThreadAction,
            onHidePinned: ThreadAction, imageLoader: ImageLoader, dateFormatter: DateFormatter
        ) = DiscussionAdapterDelegate(onShown, variant, onClicked, onComments, onBookmark, onHidePinned, imageLoader, dateFormatter)
    }
}

/**
 * Also passes null for the bookmark. The bookmark view is still cast to TintedCheckableImageButton
 * and has its checked state set while hidden.
 */
class FeedbackAdapterDelegate(
    onShown: ThreadAction, variant: Int, onClicked: ThreadAction, onComments: ThreadAction, onHidePinned: ThreadAction,
    imageLoader: ImageLoader, dateFormatter: DateFormatter
) : ThreadRowDelegate(variant, onShown, onClicked, onComments, null, null, null, null, onHidePinned, imageLoader, dateFormatter) {
    class Factory @Inject constructor() {
        fun create(
            onShown: ThreadAction, variant: Int, onClicked: ThreadAction, onComments: ThreadAction, onHidePinned: ThreadAction,
            imageLoader: ImageLoader, dateFormatter: DateFormatter
        ) = FeedbackAdapterDelegate(onShown, variant, onClicked, onComments, onHidePinned, imageLoader, dateFormatter)
    }
}

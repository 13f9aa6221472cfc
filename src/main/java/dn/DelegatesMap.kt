/*
 * Delegates that each inflate one row layout and bind a ListItem into it, with DelegatesMap
 * pairing item classes with their delegates. The empty-view and footer delegates choose their text
 * from which fixed item they get. Each has a Factory whose create takes the image loader or
 * callback.
 */
package dn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.tippingcanoe.promodescuentos.R
import en.FooterItems
import en.ListItem
import en.ThreadItems
import javax.inject.Inject
import kotlin.reflect.KClass
import op.ImageLoader

/** Shows one kind of row: inflates its layout and binds an item into it. */
abstract class AdapterDelegate(@LayoutRes private val layout: Int) {
    /**
     * Inflated without attaching, because the RecyclerView adds the view itself; the holder keeps
     * no view references, so bind looks views up each time.
     */
    open fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    /**
     * Runs on every bind of a row, so listeners set here replace the ones left from its previous
     * item.
     */
    abstract fun bind(view: View, item: ListItem)
}

/** The delegate of each item class. */
class DelegatesMap(val map: Map<KClass<out ListItem>, AdapterDelegate>)

class EmptyViewAdapterDelegate(private val imageLoader: ImageLoader) : AdapterDelegate(R.layout.item_empty_view) {
    override fun bind(view: View, item: ListItem) {
        // Items are compared with the fixed objects; ThreadItems.Empty and any other item fall to
        // the empty-deals text.
        view.findViewById<TextView>(R.id.empty_view_text).setText(
            when (item) {
                ThreadItems.EmptyDiscussion -> R.string.empty_discussions
                ThreadItems.EmptyFeedback -> R.string.empty_feedback
                ThreadItems.EmptyPlaceholder -> R.string.empty_placeholder
                else -> R.string.empty_deals
            }
        )
        imageLoader.load(null, view.findViewById<ImageView>(R.id.empty_view_image), R.drawable.ic_empty)
    }

    class Factory @Inject constructor() {
        fun create(imageLoader: ImageLoader) = EmptyViewAdapterDelegate(imageLoader)
    }
}

class NoConsentEmptyViewAdapterDelegate(private val imageLoader: ImageLoader) : AdapterDelegate(R.layout.item_empty_view) {
    override fun bind(view: View, item: ListItem) {
        // Same layout as the plain empty view, but one text whatever the item.
        view.findViewById<TextView>(R.id.empty_view_text).setText(R.string.empty_no_consent)
        imageLoader.load(null, view.findViewById<ImageView>(R.id.empty_view_image), R.drawable.ic_empty)
    }

    class Factory @Inject constructor() {
        fun create(imageLoader: ImageLoader) = NoConsentEmptyViewAdapterDelegate(imageLoader)
    }
}

/** The end of a shortened list, with "show all". */
class FooterAdapterDelegate(private val onShowAll: () -> Unit) : AdapterDelegate(R.layout.item_footer) {
    override fun bind(view: View, item: ListItem) {
        view.findViewById<TextView>(R.id.footer_show_all).apply {
            // Only FooterItems.Thread gets the deals text; Discussion and Feedback both show the
            // discussions text.
            setText(if (item == FooterItems.Thread) R.string.footer_show_all_deals else R.string.footer_show_all_discussions)
            setOnClickListener { onShowAll() }
        }
    }

    class Factory @Inject constructor() {
        fun create(onShowAll: () -> Unit, extra: Any?) = FooterAdapterDelegate(onShowAll)
    }
}

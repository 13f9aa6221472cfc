package xm

import android.view.View
import com.tippingcanoe.promodescuentos.R
import dn.AdapterDelegate
import en.ListItem
import javax.inject.Inject

/**
 * An ad slot. Ads are a service not rebuilt here: the row is a plain stand-in that shows a placeholder.
 */
data class AdsDisplayModel(val position: Int) : ListItem {
    /**
     * Position 0 gives id -100 and position 3 gives -103, so each slot's id follows from its
     * position.
     */
    override val id get() = -100L - position
    override fun isContentEqual(otherItem: Any?) = otherItem == this
}

class AdsAdapterDelegate : AdapterDelegate(R.layout.item_ad_placeholder) {
    /**
     * The placeholder row has nothing to bind.
     */
    override fun bind(view: View, item: ListItem) {}

    class Factory @Inject constructor() {
        fun create(extra: Any?) = AdsAdapterDelegate()
    }
}

/*
 * A list row carrying a TimeFrame, and the delegate that shows the frame's title and reports taps.
 */
package dp

import android.view.View
import android.widget.TextView
import com.pelnono.presentation.thread.hottest.TimeFrame
import com.tippingcanoe.promodescuentos.R
import dn.AdapterDelegate
import en.ListItem
import javax.inject.Inject

/** The row above a hot list that shows and changes its time frame. */
data class TimeFrameSelectorDisplayModel(val timeFrame: TimeFrame) : ListItem {
    /**
     * Constant, so the diff always sees the same row; -20 keeps clear of the fixed rows' ids, -1
     * to -5 and -10 to -12.
     */
    override val id get() = -20L
    /**
     * Data-class equality: a new timeFrame is a content change, so the title is bound again.
     */
    override fun isContentEqual(otherItem: Any?) = otherItem == this
}

class TimeFrameSelectorAdapterDelegate(private val onClick: () -> Unit) : AdapterDelegate(R.layout.item_time_frame_selector) {
    override fun bind(view: View, item: ListItem) {
        view.findViewById<TextView>(R.id.time_frame_selector).apply {
            setText((item as TimeFrameSelectorDisplayModel).timeFrame.titleRes)
            setOnClickListener { onClick() }
        }
    }

    class Factory @Inject constructor() {
        fun create(onClick: () -> Unit) = TimeFrameSelectorAdapterDelegate(onClick)
    }
}

/*
 * Mirrors an array of unread counts onto the tabs of an inbox pager. Index i of the array feeds
 * tab i's counter.
 */
package nf

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.pelnono.apps.android.presentation.InboxViewPagerFragment
import com.tippingcanoe.promodescuentos.R

/** Shows each inbox tab's unread count in its counter, hidden at zero. */
class InboxCountObserver(private val fragment: InboxViewPagerFragment) : Observer<IntArray> {
    override fun onChanged(counts: IntArray) {
        for (i in counts.indices) {
            // Tabs that are missing, or that have no custom view or counter, are skipped.
            fragment.tabLayout.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tab_counter)?.apply {
                text = counts[i].toString()
                // A zero or negative count hides the counter; e.g. 3 shows "3".
                visibility = if (counts[i] > 0) View.VISIBLE else View.GONE
            }
        }
    }
}

package gn

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull to refresh on the layout, and its spinner. */
class SwipeRefreshController(private val layout: SwipeRefreshLayout, onRefresh: () -> Unit) {
    init {
        layout.setOnRefreshListener(onRefresh)
    }

    /**
     * Only shows or hides the spinner; setting it doesn't call onRefresh.
     */
    fun setRefreshing(refreshing: Boolean) {
        layout.isRefreshing = refreshing
    }
}

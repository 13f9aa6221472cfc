package nf

import androidx.lifecycle.Observer
import com.pelnono.presentation.thread.ThreadListFragment
import go.ThreadListAction

/** Scrolls the list back to the top after a reload. */
class ScrollObserver(private val fragment: ThreadListFragment) : Observer<Boolean> {
    override fun onChanged(scroll: Boolean) {
        // A false value does nothing.
        if (scroll) {
            fragment.containerDelegate.resetScroll()
            // After the reset, the view model is told the list is at the top.
            fragment.viewModel.onScrolledToTop()
        }
    }
}

/** Applies a filter choice to the list. */
class StateObserver(private val fragment: ThreadListFragment) : Observer<ThreadListAction> {
    /**
     * Every action is passed on as received.
     */
    override fun onChanged(action: ThreadListAction) = fragment.viewModel.applyAction(action)
}

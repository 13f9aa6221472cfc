/*
 * Two LiveData observers drive the thread list screen from its view model. ThreadStateObserver
 * follows ThreadState: it shows the refresh spinner only while loading, hands the rows to the
 * adapter once they are loaded, and reports errors with a toast. NavigationObserver takes the
 * single values that the view model's navigation stream emits. These are commands, tracking
 * events, dialogs and the time-frame picker. After handling each one it calls onNavigationHandled,
 * which puts null back into that stream.
 */
package zo

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import an.Command
import an.GlobalCommandHandler
import cn.DelegateAdapter
import com.pelnono.presentation.thread.ThreadListFragment
import com.pelnono.presentation.thread.hottest.TimeFrame
import com.tippingcanoe.promodescuentos.R
import en.ThreadItems
import gn.SwipeRefreshController

/** Shows the list's state: the spinner while loading, the rows once loaded, a message on error. */
class ThreadStateObserver(
    private val swipe: SwipeRefreshController, private val adapter: DelegateAdapter, private val fragment: ThreadListFragment, private val view: View
) : Observer<ThreadState> {
    override fun onChanged(state: ThreadState) {
        // Loaded and Error both turn the spinner off, so a spinner started by ThreadEvent.Refresh
        // stops as soon as any answer arrives.
        swipe.setRefreshing(state is ThreadState.Loading)
        when (state) {
            is ThreadState.Loaded -> {
                adapter.submit(state.items)
                // This runs after submit, so the saved scroll position applies to the new rows
                // rather than to the old ones.
                fragment.containerDelegate.restoreScrollPosition()
            }
            is ThreadState.Error -> {
                // Rows already on screen stay when a reload fails; only an empty list gets the
                // placeholder, so the user is never left with a blank screen.
                if (adapter.items.isEmpty()) adapter.submit(listOf(ThreadItems.EmptyPlaceholder))
                Toast.makeText(view.context, view.context.getString(R.string.thread_list_error, state.code), Toast.LENGTH_LONG).show()
            }
            // Loading needs nothing more here, because the spinner line above already covers it.
            ThreadState.Loading -> Unit
        }
    }
}

/** Runs the list's commands and shows its events: refresh spinner, tracking, information modal, time-frame picker. */
class NavigationObserver(
    private val fragment: ThreadListFragment, private val swipe: SwipeRefreshController, private val handler: GlobalCommandHandler
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (value) {
            // Null is the value that onNavigationHandled writes. Returning here matters: otherwise
            // each null would write another null and notify this observer again, without end.
            null -> return
            ThreadEvent.Refresh -> swipe.setRefreshing(true)
            is ThreadEvent.Track -> value.event.send(fragment.requireActivity())
            is ThreadEvent.ShowInformationModal -> AlertDialog.Builder(fragment.requireContext())
                .setTitle(value.modal.title).setMessage(value.modal.content).setPositiveButton(android.R.string.ok, null).show()
            is ThreadListViewModel.PickTimeFrame -> AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.time_frame_title)
                .setSingleChoiceItems(TimeFrame.values().map { fragment.getString(it.titleRes) }.toTypedArray(), value.current.ordinal) { dialog, which ->
                    dialog.dismiss()
                    // Which is an index into TimeFrame.values(), the same order in which the
                    // titles were built, so the picked entry maps back to its TimeFrame.
                    fragment.viewModel.onTimeFrameSelected(TimeFrame.values()[which])
                }.show()
            is Command -> handler.handle(value)
        }
        // Clearing after each value stops LiveData from replaying the last command or event to an
        // observer that subscribes again, for example after the screen is recreated.
        fragment.viewModel.onNavigationHandled()
    }
}

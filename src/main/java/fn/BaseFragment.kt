/*
 * Gives each new view of the fragment a fresh RecyclerViewContainerDelegate, passing it the saved
 * state, and saves that state back.
 */
package fn

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.pelnono.androidcommontools.RecyclerViewContainerDelegate

/** A fragment around a list (R.id.recycler_view) that keeps its scroll position. */
abstract class BaseFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {
    lateinit var containerDelegate: RecyclerViewContainerDelegate
    /**
     * Throws until onViewCreated has run.
     */
    val recyclerView get() = containerDelegate.recyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerDelegate = RecyclerViewContainerDelegate(requireContext(), true, 0)
        containerDelegate.onViewCreated(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A fragment can save state while it has no view, for example on the back stack; then
        // there is nothing to save from and the call is skipped.
        if (view != null) containerDelegate.saveState(outState)
    }
}

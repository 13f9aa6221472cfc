package we

import androidx.fragment.app.FragmentManager

/** A screen that reloads its data on demand. */
interface Refreshable {
    fun refresh()

    /** Refreshes the shown (resumed) pages under the fragment manager, looking inside hosts that are not themselves refreshable. */
    fun refresh(fragmentManager: FragmentManager) {
        // Only resumed fragments count. A refreshable fragment's children are not visited;
        // recursion enters only the other fragments.
        fragmentManager.fragments.filter { it.isResumed }.forEach { if (it is Refreshable) it.refresh() else refresh(it.childFragmentManager) }
    }
}

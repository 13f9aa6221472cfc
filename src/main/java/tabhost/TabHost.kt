package tabhost

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.WeakHashMap

/** A host of tabbed pages that a page can switch. */
interface TabSelectionListener {
    fun selectTab(index: Int)
}

/** A host that its pages tell of filter changes and of their own fragment manager. */
interface TabbedPageHost {
    fun onFilterChanged(filterId: Long, setEnabled: Boolean)
    fun bindFragmentManager(fragmentManager: FragmentManager)
}

/** The fragment manager that holds each host's current pages. */
object FragmentManagerBinder {
    /**
     * Weak keys let an entry go once its fragment is no longer referenced elsewhere.
     */
    private val bound = WeakHashMap<Fragment, FragmentManager>()

    /**
     * Binding the same fragment again replaces its earlier manager.
     */
    fun bind(fragment: Fragment, fragmentManager: FragmentManager) {
        bound[fragment] = fragmentManager
    }

    /**
     * Null when the fragment was never bound or its entry has gone.
     */
    fun boundTo(fragment: Fragment): FragmentManager? = bound[fragment]
}

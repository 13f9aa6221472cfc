package observers

import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.pelnono.presentation.home.MainViewPagerFragment
import com.tippingcanoe.promodescuentos.R
import submission.ThreadSubmissionViewModel
import threadcreation.ThreadCreationRequest

/** Opens the thread-type chooser when the home's "add" asks for it. */
class FragmentEventObserver(private val fragment: MainViewPagerFragment) : Observer<ThreadSubmissionViewModel.Event> {
    override fun onChanged(event: ThreadSubmissionViewModel.Event) {
        // Marking the event handled stops it from opening the chooser again when LiveData
        // re-delivers its latest value to a new observer.
        if (event is ThreadSubmissionViewModel.Event.ShowSubmissionMenu && !event.handled) {
            event.handled = true
            fragment.threadCreationLauncher.launch(ThreadCreationRequest.NEW_THREAD to null)
        }
    }
}

/** Retitles the home tabs when someone signs in or out: "for you" titles for a signed-in user. */
class TabLayoutObserver(private val tabLayout: TabLayout) : Observer<Boolean?> {
    override fun onChanged(authenticated: Boolean?) {
        val titles = tabLayout.resources.getStringArray(
            if (authenticated == true) R.array.tab_titles_deal_threads_for_you else R.array.tab_titles_deal_threads
        )
        // A null value gets the plain titles. The title array needs at least tabCount entries, or
        // this throws.
        for (i in 0 until tabLayout.tabCount) tabLayout.getTabAt(i)?.text = titles[i]
    }
}

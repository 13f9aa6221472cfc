package submission

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject

/** The home's "add" action: asks the screen, once each time, to show the thread-type chooser. */
class ThreadSubmissionViewModel @Inject constructor() : ViewModel() {
    private val mutableEvents = MutableLiveData<Event>()
    val events: LiveData<Event> = mutableEvents

    fun showSubmissionMenu() {
        // A new Event each time, so handled starts false.
        mutableEvents.value = Event.ShowSubmissionMenu()
    }

    sealed class Event {
        /**
         * Set by the observer, so the event the LiveData still holds is not acted on again when
         * the observer re-subscribes.
         */
        var handled = false

        class ShowSubmissionMenu : Event()
    }
}

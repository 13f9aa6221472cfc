package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import params.EventParams

/** The event page's state, shared by the activity and its pager: the event shown. */
class EventViewModel @Inject constructor() : ViewModel() {
    /**
     * Null until the activity sets an event; observers get the latest.
     */
    val params = MutableLiveData<EventParams>()
}

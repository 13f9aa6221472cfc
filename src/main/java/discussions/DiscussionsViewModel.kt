package discussions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import an.Command
import javax.inject.Inject

/** The discussions page's actions for the activity to run. */
class DiscussionsViewModel @Inject constructor() : ViewModel() {
    @JvmField
    val action = MutableLiveData<Command?>()
}

package vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import an.Command
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow

/** A page's actions for the activity to run (ActionObserver, or GroupEventsCollector for events). */
class MerchantViewModel @Inject constructor() : ViewModel() {
    @JvmField
    val action = MutableLiveData<Command?>()

    @JvmField
    val events = MutableSharedFlow<Command>(extraBufferCapacity = 1)
}

package vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import an.Command
import javax.inject.Inject

/** A page's actions for the activity to run (ActionObserver). */
class MerchantViewModel @Inject constructor() : ViewModel() {
    @JvmField
    val action = MutableLiveData<Command?>()
}

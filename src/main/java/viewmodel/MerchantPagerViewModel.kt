package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import event.MerchantPagerEvent

/** The merchant pager's events, as the activity tells them (another merchant). */
class MerchantPagerViewModel : ViewModel() {
    @JvmField
    val events = MutableLiveData<MerchantPagerEvent>()
}

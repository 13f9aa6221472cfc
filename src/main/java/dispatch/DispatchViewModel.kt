package dispatch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import appinfo.AppInstanceInfoCache
import javax.inject.Inject

/** The link screen's state: whether someone is signed in, once checked. */
class DispatchViewModel @Inject constructor(private val appInstanceInfoCache: AppInstanceInfoCache) : ViewModel() {
    @JvmField
    val authenticationState = MutableLiveData<Boolean>()

    fun checkAuthentication() {
        // A null cached value counts as signed out. setValue must run on the main thread.
        authenticationState.value = appInstanceInfoCache.isAuthenticated.value == true
    }
}

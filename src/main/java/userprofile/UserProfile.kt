package userprofile

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import an.TrackingEvent
import appinfo.AppInstanceInfoCache
import tracking.UserProfileArgs
import javax.inject.Inject

/** The profile's user and tracking information, as the activity sets them for its pager. */
class UserProfileArgsViewModel : ViewModel() {
    @JvmField
    val profileArgs = MutableLiveData<UserProfileArgs>()
}

/** Tracks each page that the profile's pager shows, with whether the viewer is signed in. */
class GlobalCommandHandlerFactory @Inject constructor() {
    fun attach(activity: Activity, owner: LifecycleOwner, page: LiveData<Int>, cache: AppInstanceInfoCache) {
        // LiveData delivers the current position again when the owner becomes active, so a page
        // can be tracked more than once.
        page.observe(owner) { position ->
            TrackingEvent.Builder().put("screen_name", "user_profile").put("page", position)
                .put("logged_in", cache.isAuthenticated.value == true).build().send(activity)
        }
    }
}

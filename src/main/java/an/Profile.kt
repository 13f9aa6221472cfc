package an

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject

/** Whether the profile's banner shows. */
enum class ProfileBannerState { SHOW, HIDE }

/** The profile tab's state shared by its pages: the banner's. */
class ProfileViewModel @Inject constructor() : ViewModel() {
    /**
     * The banner shows until a page hides it. setBannerState sets value, so it must run on the
     * main thread.
     */
    val bannerState = MutableLiveData(ProfileBannerState.SHOW)

    fun setBannerState(state: ProfileBannerState) {
        bannerState.value = state
    }
}

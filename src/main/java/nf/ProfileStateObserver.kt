package nf

import androidx.lifecycle.Observer
import com.pelnono.apps.android.presentation.AuthenticatedUserProfileViewPagerFragment
import zk.UserState

/** Gives the profile's pages the signed-in user (their pages, or none once signed out) and updates the menu. */
class ProfileStateObserver(private val fragment: AuthenticatedUserProfileViewPagerFragment) : Observer<UserState?> {
    override fun onChanged(value: UserState?) {
        val userId = value?.userId()
        // The adapter is refreshed only when the user id changes; a null id means signed out.
        if (fragment.adapter.userId != userId) {
            fragment.adapter.userId = userId
            fragment.adapter.notifyDataSetChanged()
        }
        // The menu is rebuilt on every change, even when the user is the same.
        fragment.requireActivity().invalidateOptionsMenu()
    }
}

package maintabs

import android.app.Application
import androidx.lifecycle.ViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject

/** The home tabs, shared by the screen: tab changes go to analytics. */
class MainTabsViewModel @Inject constructor(private val application: Application) : ViewModel() {
    /**
     * Logs home_tab_changed, without parameters, on every change.
     */
    fun onTabChanged() = FirebaseAnalytics.getInstance(application).logEvent("home_tab_changed", null)
}

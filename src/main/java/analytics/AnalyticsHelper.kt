package analytics

import androidx.fragment.app.Fragment
import fragment.EventViewPagerFragment
import tracking.TrackingProperties
import we.Refreshable

/**
 * Java-callable helpers. refreshCurrentFragment reloads only a Refreshable tab; for null or any
 * other fragment it does nothing.
 */
object AnalyticsHelper {
    /** Properties started with one key and value. */
    @JvmStatic
    fun createProperties(key: String, value: String) = TrackingProperties().put(value, key)

    /** Reloads the tab that the pager shows. */
    @JvmStatic
    fun refreshCurrentFragment(pager: EventViewPagerFragment, current: Fragment?) {
        (current as? Refreshable)?.refresh()
    }
}

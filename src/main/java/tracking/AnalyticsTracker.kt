package tracking

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import events.ThreadSubmissionEvent
import javax.inject.Inject

interface AnalyticsTracker {
    fun track(event: ThreadSubmissionEvent)
}

/** Sends events to Firebase Analytics. */
class AnalyticsTrackerImpl @Inject constructor(private val context: Application) : AnalyticsTracker {
    override fun track(event: ThreadSubmissionEvent) {
        val params = Bundle().apply {
            // Every parameter is sent as a string, under its key's key.
            event.parameters.forEach { (key, value) -> putString(key.key, value) }
            // Put last, so it replaces any event parameter of the same key.
            putString(FirebaseAnalytics.Param.SCREEN_NAME, event.screenName)
        }
        // The type's eventName is the Firebase event name.
        FirebaseAnalytics.getInstance(context).logEvent(event.type.eventName, params)
    }
}

/** The user a profile's pages show (null: none) and the tracking information it was opened with. */
data class UserProfileArgs(val userId: Long?, val extraTrackingInformation: String?)

/*
 * Thin wrappers over the Firebase Analytics instance of the given context: a screen_view event,
 * user properties and raw events.
 */
package analytics

import android.app.Activity
import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's Firebase Analytics calls. */
object AnalyticsUserProperties {

    @JvmStatic
    fun trackScreen(activity: Activity, screenName: String) {
        // The screen class is the activity's runtime simple class name, so a subclass reports its
        // own name.
        FirebaseAnalytics.getInstance(activity).logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to screenName,
                FirebaseAnalytics.Param.SCREEN_CLASS to activity.javaClass.simpleName
            )
        )
    }

    @JvmStatic
    fun setDeviceId(context: Context, deviceId: Long) =
        FirebaseAnalytics.getInstance(context).setUserProperty("device_id", deviceId.toString())

    /**
     * The boolean is sent as the string "true" or "false".
     */
    @JvmStatic
    fun setUserProperty(context: Context, name: String, value: Boolean) =
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value.toString())

    @JvmStatic
    fun logEvent(context: Context, name: String, params: android.os.Bundle?) =
        FirebaseAnalytics.getInstance(context).logEvent(name, params)
}

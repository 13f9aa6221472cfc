package fcmtoken

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit

/** Gets this device's FCM token, or null when there is none (offline, or called on the main thread). */
object FcmTokenFetcher {

    @JvmStatic
    fun fetch(messaging: FirebaseMessaging, context: Context): String? = try {
        // Blocks up to 20 seconds. Tasks.await throws on the main thread, on a timeout or on a
        // failure, and each of these yields null.
        Tasks.await(messaging.token, 20, TimeUnit.SECONDS)
    } catch (e: Exception) {
        null
    }
}

package wh

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import com.pelnono.apps.android.app.PepperApplication
import javax.inject.Inject

/** Cancels the shown notifications of a stack (such as "conversation") and its summary, off the main thread. */
class CancelAndroidNotificationScheduler @Inject constructor(private val application: Application) {
    fun cancel(stackId: String) {
        // Runs on a new thread for each call; the database is read off the calling thread.
        Thread {
            val tracker = PepperApplication.database.notificationTracker()
            val manager = NotificationManagerCompat.from(application)
            tracker.getAll().filter { it.stackId == stackId }.forEach {
                // Cancelled by tag with id 0, so posts must have used that id. The tracker row is
                // removed with it.
                manager.cancel(it.tag, 0)
                tracker.remove(it.tag)
            }
            // The summary's tag is "summary_" plus the stack, e.g. "summary_conversation".
            manager.cancel("summary_$stackId", 0)
        }.start()
    }
}

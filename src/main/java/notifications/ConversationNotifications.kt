/*
 * Builds and posts message notifications that can be answered in place. A push to
 * MessagingService, or a direct call to show, stores a TrackedNotification in the app database.
 * post then notifies the message and its group summary, and reshow posts a stored one again by
 * tag. The reply action broadcasts to QuickReplyReceiver. The receiver forwards the original
 * extras plus the typed text to QuickReplyService as queued work.
 */
package notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelnono.apps.android.app.PepperApplication
import com.pelnono.apps.android.app.service.QuickReplyService
import com.tippingcanoe.promodescuentos.R
import notificationmodel.TrackedNotification

/**
 * Conversation notifications: each new message shows one (tag "conversation_<id>", in the stack
 * "conversation" with its summary "summary_conversation"), with a reply action whose text goes to
 * QuickReplyService, and is kept in the NotificationTracker. Call from a background thread.
 */
object ConversationNotifications {
    const val STACK = "conversation"
    private const val CHANNEL = "notification_channel_conversation"
    /**
     * Prefix of every extra key, shared by the reply intent, the receiver and the service.
     */
    private const val EXTRA = "com.tippingcanoe.promodescuentos:extra:"
    private const val REPLY = "quick_reply"

    fun show(context: Context, conversationId: Long, title: String, text: String) {
        val notification = TrackedNotification().apply {
            tag = "conversation_$conversationId"
            stackId = STACK
            this.conversationId = conversationId
            this.title = title
            this.text = text
        }
        // Stored before posting, so reshow can later find it by the same tag.
        PepperApplication.database.notificationTracker().insert(notification)
        post(context, notification)
    }

    fun reshow(context: Context, tag: String) {
        // An unknown tag posts nothing.
        PepperApplication.database.notificationTracker().find(tag)?.let { post(context, it) }
    }

    private fun post(context: Context, notification: TrackedNotification) {
        val replyIntent = Intent(context, QuickReplyReceiver::class.java)
            .putExtra(EXTRA + "conversation_id", notification.conversationId)
            .putExtra(EXTRA + "notification_id", notification.tag)
            .putExtra(EXTRA + "notification_stack_id", notification.stackId)
        // The conversation id is the request code, so each conversation gets its own pending
        // intent. FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_MUTABLE lets the system add
        // the typed reply.
        val replyPendingIntent = PendingIntent.getBroadcast(
            context, notification.conversationId.toInt(), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        val action = NotificationCompat.Action.Builder(0, context.getString(R.string.notification_reply), replyPendingIntent)
            .addRemoteInput(RemoteInput.Builder(REPLY).setLabel(context.getString(R.string.notification_reply)).build()).build()
        val manager = NotificationManagerCompat.from(context)
        // Notification id 0 with the tag means a new message for the same conversation replaces
        // the old notification.
        manager.notify(notification.tag, 0, NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_nav_inbox)
            .setContentTitle(notification.title).setContentText(notification.text).setGroup(STACK).addAction(action).build())
        // One summary per stack groups all conversation notifications; posting it again just
        // updates it.
        manager.notify("summary_" + notification.stackId, 0, NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_nav_inbox).setGroup(STACK).setGroupSummary(true).build())
    }

    /** The reply action: hands the typed text to QuickReplyService. */
    class QuickReplyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without reply text is ignored.
            val text = RemoteInput.getResultsFromIntent(intent)?.getCharSequence(REPLY) ?: return
            // Copying the incoming intent keeps the conversation and notification extras next to
            // the message.
            JobIntentService.enqueueWork(context, QuickReplyService::class.java, QuickReplyService.JOB_ID,
                Intent(intent).putExtra(EXTRA + "message", text.toString()))
        }
    }

    /** Push messages of type "conversation" become conversation notifications. */
    class MessagingService : FirebaseMessagingService() {
        override fun onMessageReceived(message: RemoteMessage) {
            val data = message.data
            // conversation_id must be present and numeric; otherwise !! or toLong throws. A
            // missing title or text becomes empty.
            if (data["type"] == STACK) show(this, data["conversation_id"]!!.toLong(), data["title"].orEmpty(), data["text"].orEmpty())
        }
    }
}

package common

import android.content.Context
import javax.inject.Inject
import notifications.ConversationNotifications

/** A quick reply the server refused: the conversation's notification is shown again, so the reply can be retried. */
class QuickReplyFailureHandler @Inject constructor() {
    /**
     * Keeps no state. The notification id alone says which conversation to show again.
     */
    fun onReplyFailed(context: Context, notificationId: String) = ConversationNotifications.reshow(context, notificationId)
}

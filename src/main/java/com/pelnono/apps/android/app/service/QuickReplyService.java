/*
 * Posts a user's quick reply from a notification to a conversation, then shows the outcome as a
 * toast. onHandleWork runs on a background worker thread: it injects its dependencies, reads the
 * conversation id, notification tag, stack id and message text from intent extras, and runs a
 * conversation task and then a post-message task as one batch. On success it drops the
 * notification from the tracker and cancels it, along with its stack summary when the stack is now
 * empty. On failure it hands the notification to the failure handler. Either way the batch result
 * code picks the toast text.
 */
package com.pelnono.apps.android.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import apitasks.ConversationTask;
import apitasks.PostMessageTask;

import com.tippingcanoe.promodescuentos.R;

import common.QuickReplyFailureHandler;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import com.pelnono.analytics.model.OcularContext;

import feedback.ToastRunnable;
import injection.Injector;

import javax.inject.Inject;


import notifications.NotificationTracker;

import org.json.JSONException;
import org.json.JSONObject;


import tasks.TaskBatch;


public class QuickReplyService extends JobIntentService {

    /**
     * Assigned 0 in the static initializer at the end of the class.
     */
    public static final int UNSET_ID;
    public static final int JOB_ID = 4201;
    @Inject
    public NotificationTracker notificationTracker;
    @Inject
    public QuickReplyFailureHandler replyFailureHandler;

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Must run before the injected fields are read further down; they stay null until then.
        Injector.inject(this);
        // A missing conversation id becomes -1. Missing string extras come back as null and are
        // passed on unchecked.
        long conversationId = intent.getLongExtra("com.tippingcanoe.promodescuentos:extra:conversation_id", -1);
        String notificationId = intent.getStringExtra("com.tippingcanoe.promodescuentos:extra:notification_id");
        String notificationStackId = intent.getStringExtra("com.tippingcanoe.promodescuentos:extra:notification_stack_id");
        String message = intent.getStringExtra("com.tippingcanoe.promodescuentos:extra:message");
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, so this constant pair
        // never reaches the catch. The rethrow keeps onHandleWork free of a throws clause.
        try {
            jsonObject.put("screen_name", "os_notifications");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        OcularContext trackingInfo = new OcularContext(jsonObject.toString(), null);
        Context applicationContext = getApplicationContext();
        ConversationTask conversationTask = new ConversationTask(applicationContext, conversationId);
        // The current time in milliseconds, as a string, is one of the task arguments. The
        // conversation id is passed in two positions.
        PostMessageTask postMessageTask = new PostMessageTask(applicationContext, true, false, 0, 0, String.valueOf(System.currentTimeMillis()), conversationId, null, message, conversationId, trackingInfo, null);
        Bundle bundle = new Bundle();
        TaskBatch batch = new TaskBatch(applicationContext, bundle);
        // Tasks run in insertion order: the conversation task first, then the post.
        batch.tasks.add(conversationTask);
        batch.tasks.add(postMessageTask);
        int result = batch.run();
        // Only a batch result of exactly 1 counts as success. Every other value takes the failure
        // branch and an error toast.
        boolean success = result == 1;
        if (success) {
            NotificationTracker tracker = this.notificationTracker;
            // The notification is removed before the stack is counted, so the count excludes it.
            // With two in a stack, replying to one leaves 1 and keeps the summary; replying to the
            // last gives 0 and cancels the summary too.
            tracker.remove(notificationId);
            int remainingInStack = tracker.countInStack(notificationStackId);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(applicationContext);
            // Notifications are addressed by tag with the fixed id 0, so the tag alone identifies
            // one.
            notificationManager.cancel(notificationId, 0);
            if (remainingInStack == 0) {
                String summaryTag = "summary_" + notificationStackId;
                notificationManager.cancel(summaryTag, 0);
            }
        } else {
            this.replyFailureHandler.onReplyFailed(applicationContext, notificationId);
        }
        // The generic error is the fallback for any failing code not listed below.
        int messageRes = R.string.conversation_error_occurred;
        if (success) {
            messageRes = R.string.post_quick_reply_success;
        } else if (result == 61479) {
            messageRes = R.string.conversation_error_message_not_sent;
        } else if (result == 61535) {
            messageRes = R.string.conversation_error_message_not_authorized;
        } else if (result == 61451) {
            messageRes = R.string.conversation_error_message_cannot_send_to_self;
        } else if (result == 61477) {
            messageRes = R.string.conversation_error_message_flood;
        } else if (result == 61488) {
            messageRes = R.string.conversation_error_message_inactive_user;
        } else if (result == 61455) {
            messageRes = R.string.conversation_error_message_limited;
        } else if (result == 61527) {
            messageRes = R.string.conversation_error_message_muted_user;
        } else if (result == 61480) {
            messageRes = R.string.conversation_error_message_muted_by_user;
        } else if (result == 61534) {
            messageRes = R.string.conversation_error_message_user_not_found;
        }
        // A toast needs a Looper thread, and this worker thread has none, so the toast is posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(applicationContext, messageRes));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception propagates unchanged.
        // The RuntimeException return type lets callers write "throw sneakyThrow(e)" so the
        // compiler treats the path as ending.
        throw (T) thrown;
    }

    static {
        UNSET_ID = 0;
    }
}

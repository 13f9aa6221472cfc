/*
 * Drives QuickReplyService and the notification flows under Robolectric, and checks the result on
 * both sides: on the app side through posted notifications, toasts and the notification tracker,
 * and on the ApiServer side through the records that api.find returns. Each test gets the
 * ApiServer that StandIn.start returns while the instance is built, and stop releases it
 * afterwards. The reply helper posts a conversation notification and then hands the service the
 * extras that the reply action carries. The success and refusal tests therefore differ only in the
 * conversation id: 1 is accepted, and 2 is refused with the muted-by-user message.
 */
package com.pelnono.apps.android.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnono.apps.android.app.PepperApplication;
import com.pelnono.apps.android.presentation.MainActivity;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import notifications.ConversationNotifications;
import stubs.ApiServer;
import testing.StandIn;
import testing.TestApplication;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyServiceTest {
    /**
     * Cast to TestApplication so that the channel and mark-read tests can call runStartedServices
     * on it.
     */
    private final TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 builds a new instance for each test method, so this initializer gives every test its
     * own server.
     */
    private final ApiServer api = StandIn.start();
    /**
     * Wrapped by shadowOf in the tests to count posted notifications and to look them up by tag.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * The constructor exists only to declare the checked exception that StandIn.start may throw
     * from the field initializer, which Java requires of every constructor.
     */
    public QuickReplyServiceTest() throws Exception {
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so that the next instance can start its
        // own server.
        api.stop();
    }

    /** Shows the conversation's notification, then replies to it as the reply action does. */
    private void reply(long conversation, String text) throws Exception {
        // The notification is posted before the service runs, so the service has a tracked
        // notification to clear on success or to keep on refusal.
        StandIn.inBackground(() -> {
            ConversationNotifications.INSTANCE.show(app, conversation, "A member", "A message");
            return null;
        });
        // The notification_id extra must equal the tag that show posts under, "conversation_" plus
        // the id, because the refusal test finds the kept notification by that tag.
        Intent intent = new Intent().putExtra("com.tippingcanoe.promodescuentos:extra:conversation_id", conversation)
                .putExtra("com.tippingcanoe.promodescuentos:extra:notification_id", "conversation_" + conversation)
                .putExtra("com.tippingcanoe.promodescuentos:extra:notification_stack_id", ConversationNotifications.STACK)
                .putExtra("com.tippingcanoe.promodescuentos:extra:message", text);
        // The service is created but never started; onHandleWork is called directly below with the
        // prepared intent.
        QuickReplyService service = Robolectric.buildService(QuickReplyService.class).create().get();
        StandIn.inBackground(() -> {
            service.onHandleWork(intent);
            return null;
        });
        // Both outcomes end in a toast, so waiting for one ensures the work has finished before
        // any assertion reads the server or the notifications.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aReplyGoesIntoTheConversationAndClearsItsNotification() throws Exception {
        StandIn.signIn("alice");
        reply(1, "hello");
        // The reply is expected as the last entry of conversation 1's messages list on the server.
        List<?> messages = (List<?>) api.find("conversations", 1).get("messages");
        assertEquals("hello", ((Map<?, ?>) messages.get(messages.size() - 1)).get("content"));
        // A count of zero shows the success path cancelled the notification that reply posted.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.post_quick_reply_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedReplyKeepsTheNotificationForARetry() throws Exception {
        StandIn.signIn("alice");
        // The server refuses conversation 2, so this call takes the error path.
        reply(2, "anyone?");
        assertEquals(app.getString(R.string.conversation_error_message_muted_by_user), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(notifications).getNotification("conversation_2", 0));
        // One tracker row left in the conversation stack shows the refusal did not untrack the
        // notification.
        assertEquals(1, (int) StandIn.inBackground(() -> PepperApplication.database.notificationTracker().countInStack(ConversationNotifications.STACK)));
    }

    @Test
    public void startCreatesTheNotificationChannels() throws Exception {
        // The channels are checked only after the started services have run, not right after the
        // application is created.
        TestApplication.runStartedServices(app);
        assertNotNull(notifications.getNotificationChannel("notification_channel_conversation"));
        assertNotNull(notifications.getNotificationChannel("notification_channel_dealbot"));
    }

    @Test
    public void openingANotificationMarksItReadOnTheServer() throws Exception {
        StandIn.signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_item_notifications);
        StandIn.waitFor(() -> main.findViewById(R.id.notifications_list) != null
                && ((ListView) main.findViewById(R.id.notifications_list)).getCount() == 2);
        ListView list = main.findViewById(R.id.notifications_list);
        // Clicks position 1 with row id 1, the notification whose server record is checked below.
        list.performItemClick(null, 1, 1);
        // Runs the services that the click started, so the mark-read request reaches the server
        // before the assertion.
        TestApplication.runStartedServices(app);
        assertTrue((Boolean) api.find("notifications", 1).get("read"));
    }
}

/*
 * Covers the discussion, feedback and report screens against the stub API server under
 * Robolectric. The post tests fill a title and a fixed description, click submit, and check the
 * server's stored threads or the thread list it serves. The report tests wait for the reason list
 * to load, pick the first reason or none, and send. They then check the stored report, or the
 * error and an empty reports collection. A last test builds both report screens without extras and
 * expects them to finish at once.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PostDiscussionAndReportTest {
    private final ApiServer api = StandIn.start();

    /**
     * The constructor declares throws Exception so the server-starting field initializer may throw
     * checked exceptions.
     */
    public PostDiscussionAndReportTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        // Signs in as alice before building, and fills the target class into the intent the caller
        // passed.
        StandIn.signIn("alice");
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Every post uses the same description, so only the title changes from test to test.
     */
    private static void post(Activity activity, String title) {
        ((EditText) activity.findViewById(R.id.post_discussion_title)).setText(title);
        ((EditText) activity.findViewById(R.id.post_discussion_description)).setText("What do you think?");
        activity.findViewById(R.id.post_discussion_submit).performClick();
    }

    @Test
    public void aDiscussionPostedInAGroupListsInThatGroup() throws Exception {
        // pepper_group_id 2 posts the discussion into group 2.
        Activity activity = open(PostDiscussionThreadActivity.class, new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:pepper_group_id", 2L));
        post(activity, "Best robot vacuum?");
        StandIn.waitFor(activity::isFinishing);
        // The check reads the group 2 discussion list over HTTP and expects the new title in its
        // body.
        String list = new String(new URL(api.baseUrl() + "threads?group_id=2&discussions=true").openStream().readAllBytes());
        assertTrue(list, list.contains("Best robot vacuum?"));
    }

    @Test
    public void anEmptyTitleShowsTheTitleError() throws Exception {
        Activity activity = open(PostDiscussionThreadActivity.class, new Intent());
        // An empty title is submitted with the fixed description.
        post(activity, "");
        EditText title = activity.findViewById(R.id.post_discussion_title);
        StandIn.waitFor(() -> title.getError() != null);
        assertEquals("Give your thread a title.", String.valueOf(title.getError()));
    }

    @Test
    public void feedbackPosts() throws Exception {
        Activity activity = open(PostFeedbackThreadActivity.class, new Intent());
        post(activity, "Dark mode please");
        StandIn.waitFor(activity::isFinishing);
        List<Map<String, Object>> threads = api.data.get("threads");
        // The test takes the last stored thread as the one just posted and expects its type to be
        // feedback.
        assertEquals("feedback", threads.get(threads.size() - 1).get("type"));
    }

    @Test
    public void editingChangesTheSeededDiscussion() throws Exception {
        Activity activity = open(PostDiscussionThreadActivity.class, new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:thread_id", 7L));
        EditText title = activity.findViewById(R.id.post_discussion_title);
        // Waiting for the seeded title to load before post() types over it keeps the edit from
        // being made to an empty form.
        StandIn.waitFor(() -> title.length() > 0);
        post(activity, "Which TV brand lasts?");
        StandIn.waitFor(activity::isFinishing);
        assertEquals("Which TV brand lasts?", api.find("threads", 7).get("title"));
    }

    /**
     * The reasons arrive asynchronously, so the helper waits for them before it sends; when reason
     * is false, no button is checked.
     */
    private static Activity report(Class<? extends Activity> type, Intent intent, boolean reason) throws Exception {
        Activity activity = open(type, intent);
        RadioGroup reasons = activity.findViewById(R.id.report_reasons);
        StandIn.waitFor(() -> reasons.getChildCount() > 0);
        // The first reason button is checked by its view id.
        if (reason) reasons.check(reasons.getChildAt(0).getId());
        activity.findViewById(R.id.report_send).performClick();
        return activity;
    }

    @Test
    public void aThreadReportIsKeptWithItsReason() throws Exception {
        Activity activity = report(ReportThreadActivity.class, new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:thread_id", 7L), true);
        StandIn.waitFor(activity::isFinishing);
        // The report is the first row in reports, which holds no rows until a report is sent.
        Map<String, Object> kept = api.data.get("reports").get(0);
        assertEquals(7L, kept.get("thread_id"));
        // The first reason in the list is stored as "spam".
        assertEquals("spam", kept.get("reason"));
    }

    @Test
    public void aCommentReportIsKeptWithItsReason() throws Exception {
        Activity activity = report(ReportCommentActivity.class, new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:comment_id", 3L), true);
        StandIn.waitFor(activity::isFinishing);
        Map<String, Object> kept = api.data.get("reports").get(0);
        assertEquals(3L, kept.get("comment_id"));
        assertEquals("spam", kept.get("reason"));
    }

    @Test
    public void aReportWithoutAReasonIsRefused() throws Exception {
        Activity activity = report(ReportThreadActivity.class, new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:thread_id", 7L), false);
        TextView error = activity.findViewById(R.id.report_error);
        StandIn.waitFor(() -> error.length() > 0);
        assertEquals("Choose a reason.", error.getText().toString());
        // A refused report must leave the reports collection empty.
        assertTrue(api.data.get("reports").isEmpty());
    }

    @Test
    public void theReportScreensFinishWithoutExtras() throws Exception {
        // Without a thread or comment id, each report screen is already finishing once setup()
        // returns.
        assertTrue(Robolectric.buildActivity(ReportThreadActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ReportCommentActivity.class).setup().get().isFinishing());
    }
}

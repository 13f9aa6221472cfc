package com.pelnono.presentation.threadsubmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnono.presentation.model.ThreadSubmissionUserPreFilledFields;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ThreadSubmissionCheckTest {
    private final ApiServer api = StandIn.start();

    /**
     * An instance initializer that throws a checked exception forces every constructor to declare
     * it, which is why this empty constructor declares Exception.
     */
    public ThreadSubmissionCheckTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void aSharedLinkOfASeededDealShowsThatDeal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadSubmissionCheckActivity.class)
                .putExtra("com.pelnono.presentation.extra:shared_link", "https://techstore.example.com/tv-55");
        ThreadSubmissionCheckActivity activity = Robolectric.buildActivity(ThreadSubmissionCheckActivity.class, intent).setup().get();
        View thread = activity.findViewById(R.id.thread_submission_check_thread);
        // The lookup runs in the background, so the main looper is idled until the deal view
        // shows. waitFor gives up silently after ten seconds, which leaves the assertion below to
        // report a timeout.
        StandIn.waitFor(() -> thread.getVisibility() == View.VISIBLE);
        assertEquals("Smart TV 55 inch 4K", ((TextView) thread.findViewById(R.id.thread_title)).getText().toString());
        // A known link keeps the user on this screen, so no activity may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownLinkGoesOnToTheFormWithTheLink() throws Exception {
        ThreadSubmissionCheckActivity activity = Robolectric.buildActivity(ThreadSubmissionCheckActivity.class,
                ThreadSubmissionCheckActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        ((EditText) activity.findViewById(R.id.thread_submission_check_link)).setText("https://shop.example.com/new");
        activity.findViewById(R.id.thread_submission_check_continue).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pelnono.apps.android.app.activity.PostDealThreadActivity", form.getComponent().getClassName());
        // The default of 0 makes a missing extra fail here rather than pass by accident.
        assertEquals(1L, form.getLongExtra("com.tippingcanoe.promodescuentos.extra:thread_type_id", 0));
        ThreadSubmissionUserPreFilledFields fields = form.getParcelableExtra("com.tippingcanoe.promodescuentos.extra:pre-filled_fields");
        assertEquals("https://shop.example.com/new", fields.getUrl());
    }
}

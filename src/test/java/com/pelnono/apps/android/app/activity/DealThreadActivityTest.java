/*
 * Robolectric tests of the deal thread screen, each run against a stub API server that the
 * instance starts in its field initializer and the @After method stops. The open helper builds an
 * intent with a thread id and an at-comments flag, runs the activity through setup, and passes it
 * to shown, which blocks until loading has settled. rows and text then read the comment adapter's
 * items and a view's text. Tests cover the fields and first comment page, gap-row paging, voting,
 * an expired voucher, starting at the comments, the fullscreen image, analytics for a subclass,
 * and the not-found state.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnono.apps.android.widget.VoucherCodeTextView;
import com.pelnono.presentation.thread.ThreadListActivity;
import com.pelnono.presentation.threaddetail.CommentDisplayModel;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import an.GlobalCommandHandler;
import cn.DelegateAdapter;
import en.ListItem;
import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DealThreadActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server.
     */
    private final ApiServer api = StandIn.start();

    /**
     * An instance field initializer may throw a checked exception only if every constructor
     * declares it, and this otherwise empty constructor does that for StandIn.start().
     */
    public DealThreadActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static <T extends DealThreadActivity> T shown(T screen) throws InterruptedException {
        // Because && binds tighter than ||, the wait ends in one of two cases. Either the
        // not-found view is visible, or the content is visible and the comment list is empty or
        // does not end in a LoadingBottomGapModel. A list whose last row is still that loading row
        // keeps the wait going.
        StandIn.waitFor(() -> screen.findViewById(R.id.thread_not_found).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.thread_content).getVisibility() == View.VISIBLE
                && (rows(screen).isEmpty() || !(rows(screen).get(rows(screen).size() - 1) instanceof CommentDisplayModel.GapCommentModel.LoadingBottomGapModel)));
        return screen;
    }

    private static <T extends DealThreadActivity> T open(Class<T> screen, long threadId, boolean atComments) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(DealThreadActivity.EXTRA_THREAD_ID, threadId)
                .putExtra(GlobalCommandHandler.EXTRA_AT_COMMENTS, atComments);
        // setup() drives the activity through create, start and resume before the wait begins.
        return shown(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private static List<ListItem> rows(Activity screen) {
        // Reads the model items held by the DelegateAdapter, so the count includes rows that are
        // not laid out on screen.
        return ((DelegateAdapter) ((RecyclerView) screen.findViewById(R.id.thread_comments_list)).getAdapter()).getItems();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aDealOpenedFromTheListShowsItsFieldsAndFirstCommentPage() throws Exception {
        Activity list = Robolectric.buildActivity(ThreadListActivity.class).setup().get();
        RecyclerView threads = list.findViewById(R.id.recycler_view);
        // The loop runs once more than one row is bound, and it clicks every row whose title
        // matches, not just the first.
        StandIn.waitFor(() -> threads.getChildCount() > 1);
        for (int i = 0; i < threads.getChildCount(); i++) {
            TextView title = threads.getChildAt(i).findViewById(R.id.thread_title);
            if (title != null && title.getText().toString().equals("Smart TV 55 inch 4K")) threads.getChildAt(i).performClick();
        }
        // The deal screen is built from the intent the list actually started, so it loads the
        // thread id that the click passed.
        DealThreadActivity screen = shown(Robolectric.buildActivity(DealThreadActivity.class, shadowOf(list).getNextStartedActivity()).setup().get());
        View view = screen.getWindow().getDecorView();
        assertEquals("Smart TV 55 inch 4K", text(view, R.id.thread_title));
        assertEquals("TechStore", text(view, R.id.thread_merchant));
        assertEquals("$7,999.00", text(view, R.id.thread_price));
        assertEquals("512°", text(view, R.id.thread_temperature));
        assertEquals("A 4K TV at its lowest price.", text(view, R.id.thread_description));
        // There are six items on the first page, and the next test treats index 5 as the gap row.
        assertEquals(6, rows(screen).size());
        assertEquals("Great price!", text(((RecyclerView) screen.findViewById(R.id.thread_comments_list)).getChildAt(0), R.id.comment_content));
    }

    @Test
    public void theGapRowLoadsTheNextPage() throws Exception {
        DealThreadActivity screen = open(DealThreadActivity.class, 1, false);
        RecyclerView comments = screen.findViewById(R.id.thread_comments_list);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is scrolled there and the test waits for the holder before clicking.
        comments.scrollToPosition(5);
        StandIn.waitFor(() -> comments.findViewHolderForAdapterPosition(5) != null);
        comments.findViewHolderForAdapterPosition(5).itemView.performClick();
        // The wait ends once there are seven items and the last one is a plain comment item.
        StandIn.waitFor(() -> rows(screen).size() == 7 && rows(screen).get(6) instanceof CommentDisplayModel.CommentItemModel);
        comments.scrollToPosition(6);
        StandIn.waitFor(() -> comments.findViewHolderForAdapterPosition(6) != null);
        assertEquals("Still a good deal.", text(comments.findViewHolderForAdapterPosition(6).itemView, R.id.comment_content));
    }

    @Test
    public void voteMovesTheTemperature() throws Exception {
        // Signing in first means the vote is made by an account.
        StandIn.signIn("alice");
        DealThreadActivity screen = open(DealThreadActivity.class, 1, false);
        screen.findViewById(R.id.thread_vote_up).performClick();
        // One up vote takes the shown temperature from 512° to 522°.
        StandIn.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.thread_temperature).equals("522°"));
        assertEquals("522°", text(screen.getWindow().getDecorView(), R.id.thread_temperature));
        // Reading the stub's stored thread record shows that the vote reached the API, not just
        // the view.
        assertEquals(522L, ((Number) api.find("threads", 1).get("temperature")).longValue());
    }

    @Test
    public void anExpiredVoucherShowsItsCodeCrossedOut() throws Exception {
        VoucherCodeTextView code = open(DealThreadActivity.class, 6, false).findViewById(R.id.thread_voucher_code);
        assertEquals("TECH10", code.getText().toString());
        assertTrue(code.expired);
        // The strike-through is checked as a bit in the paint flags as well as the expired field.
        assertTrue((code.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void theCommentsCommandStartsAtTheComments() throws Exception {
        DealThreadActivity screen = open(DealThreadActivity.class, 1, true);
        NestedScrollView scroll = screen.findViewById(R.id.thread_scroll);
        // A positive scroll offset means the screen moved down from the top toward the comments.
        StandIn.waitFor(() -> scroll.getScrollY() > 0);
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void tappingTheImageOpensItFullscreen() throws Exception {
        // The stub record is changed before opening, so the screen loads this image address, and
        // the fullscreen intent must carry it unchanged.
        api.find("threads", 2).put("image_url", "http://127.0.0.1:1/laptop.png");
        DealThreadActivity screen = open(DealThreadActivity.class, 2, false);
        screen.findViewById(R.id.thread_image).performClick();
        Intent fullscreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullscreenImageActivity.class.getName(), fullscreen.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/laptop.png", fullscreen.getStringExtra("com.tippingcanoe.promodescuentos.extra:image_url"));
    }

    /** Keeps the screen names that the app tracks. */
    @Implements(FirebaseAnalytics.class)
    public static class ScreenViews {
        /**
         * The list is static so the test can read it without a handle on the shadow instance.
         */
        static final List<String> names = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Other event names are ignored, so the list holds screen names only.
            if (name.equals(FirebaseAnalytics.Event.SCREEN_VIEW)) names.add(params.getString(FirebaseAnalytics.Param.SCREEN_NAME));
        }
    }

    @Test
    @Config(shadows = ScreenViews.class)
    public void clearanceDealShowsADealAndTracksItsType() throws Exception {
        // ClearanceDealsDescriptionActivity meets the helper's DealThreadActivity bound, so it
        // opens and waits the same way.
        ClearanceDealsDescriptionActivity clearance = open(ClearanceDealsDescriptionActivity.class, 2, false);
        assertEquals("Laptop 14 inch 16GB", text(clearance.getWindow().getDecorView(), R.id.thread_title));
        // Exactly one screen view is expected, named after the clearance type.
        assertEquals(List.of("clearance_deal"), ScreenViews.names);
    }

    @Test
    public void anUnknownIdShowsTheNotFoundState() throws Exception {
        // Id 999 leads to the not-found branch of the wait in shown.
        DealThreadActivity missing = open(DealThreadActivity.class, 999, false);
        assertEquals(View.GONE, missing.findViewById(R.id.thread_content).getVisibility());
        assertEquals("This thread does not exist.", text(missing.getWindow().getDecorView(), R.id.thread_not_found));
    }
}

/*
 * Robolectric tests of the event screen against the stub API. shownTitles waits until the pager's
 * current page is a thread list whose view model has reached ThreadState.Loaded, then returns the
 * titles of the thread items in its adapter. The main test walks one activity through the header,
 * a ticking countdown, the default tab, refresh and view menu actions, and a new intent that
 * switches to another event. The other test checks that the screen finishes without extras.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelnono.presentation.thread.ThreadListFragment;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bp.ThreadDisplayModel;
import cn.DelegateAdapter;
import en.ListItem;
import stubs.ApiServer;
import testing.StandIn;
import zo.ThreadState;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    /**
     * This is the intent extra key that carries the event id.
     */
    private static final String EVENT_ID = "com.tippingcanoe.promodescuentos.extra:event_id";
    private final ApiServer api = StandIn.start();

    public EventActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static String text(EventActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> shownTitles(EventActivity activity) throws InterruptedException {
        // Waiting on both conditions avoids reading an adapter that is missing or still holds an
        // earlier load.
        StandIn.waitFor(() -> activity.getViewPagerFragment().currentFragment() instanceof ThreadListFragment
                && ((ThreadListFragment) activity.getViewPagerFragment().currentFragment()).viewModel.getState().getValue() instanceof ThreadState.Loaded);
        List<String> titles = new ArrayList<>();
        ThreadListFragment page = (ThreadListFragment) activity.getViewPagerFragment().currentFragment();
        for (ListItem item : ((DelegateAdapter) page.getRecyclerView().getAdapter()).getItems()) {
            // Items that are not thread items are skipped.
            if (item instanceof ThreadDisplayModel) titles.add(((ThreadDisplayModel) item).getData().getTitle());
        }
        return titles;
    }

    @Test
    public void showsTheEventWithARunningCountdownItsThreadsRefreshAndView() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra(EVENT_ID, 1L);
        ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class, intent).setup();
        EventActivity activity = controller.get();
        StandIn.waitFor(() -> "Buen Fin".equals(text(activity, R.id.header_title)));
        assertEquals("3 active threads", text(activity, R.id.header_deal_count));
        assertEquals("2 merchants", text(activity, R.id.header_voucher_count));
        // The first event starts in the future, so the countdown is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdl_tv_countdown).getVisibility());
        String countdown = text(activity, R.id.pdl_tv_countdown);
        assertTrue(countdown.startsWith("Starts in "));
        // Sleeping past a second of real time and then running the main looper for a second of
        // scheduled time lets the countdown tick at least once, so its text must differ.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(countdown, text(activity, R.id.pdl_tv_countdown));
        // The default tab (1) is the newest threads first.
        assertEquals(List.of("Coffee maker", "Laptop 14 inch 16GB", "Smart TV 55 inch 4K"), shownTitles(activity));

        // Refresh asks the API again; view opens the event's page.
        ((Map<String, Object>) api.find("events", 1)).put("title", "Buen Fin 2030");
        // The menu handler is called directly with a fake item, without inflating an options menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_refresh));
        StandIn.waitFor(() -> "Buen Fin 2030".equals(text(activity, R.id.header_title)));
        assertEquals("Buen Fin 2030", text(activity, R.id.header_title));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_view));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view action opens the event's web address as an ACTION_VIEW intent.
        assertEquals("https://www.example.com/events/buen-fin", view.getDataString());

        // Another event switches the page in place; its start is past, so no countdown.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra(EVENT_ID, 2L));
        StandIn.waitFor(() -> "Hot Sale".equals(text(activity, R.id.header_title)));
        assertEquals("Hot Sale", text(activity, R.id.header_title));
        assertEquals(View.GONE, activity.findViewById(R.id.pdl_tv_countdown).getVisibility());
        // shownTitles waits again for a loaded page, so the titles checked belong to the second
        // event.
        assertEquals(List.of("15% off at HomeMart"), shownTitles(activity));
    }

    @Test
    public void withoutExtrasTheEventPageFinishes() {
        // With no event id, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(EventActivity.class).setup().get().isFinishing());
    }
}

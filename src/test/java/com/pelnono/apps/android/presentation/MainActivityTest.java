/*
 * Exercises MainActivity's home tabs, the add and settings menu actions, and the inbox, against
 * the ApiServer data. The home and tab helpers find MainViewPagerFragment in main_content, select
 * a page and, once its ThreadListFragment's view model reaches ThreadState.Loaded, read the deal
 * titles from its adapter. Tests therefore assert on what the lists show. Pages are looked up in
 * the child fragment manager by the tag "f" plus their position. The menu and inbox tests sign in
 * first, while the settings test runs signed out.
 */
package com.pelnono.apps.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnono.presentation.home.MainViewPagerFragment;
import com.pelnono.presentation.settings.ThreadSettingsActivity;
import com.pelnono.presentation.thread.ThreadListFragment;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import bp.ThreadDisplayModel;
import cn.DelegateAdapter;
import en.ListItem;
import stubs.ApiServer;
import testing.StandIn;
import threadcreation.ThreadCreationBottomSheet;
import zo.ThreadState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ApiServer api = StandIn.start();

    public MainActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    /**
     * The cast holds only while the home fragment occupies main_content; after another bottom item
     * is selected it throws ClassCastException.
     */
    private static MainViewPagerFragment home(MainActivity activity) {
        return (MainViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The titles of the deals that the home tab at the given position lists, once loaded. */
    private static List<String> tab(MainActivity activity, int position) throws InterruptedException {
        MainViewPagerFragment home = home(activity);
        // Selecting a tab may not create its page at once, so the wait below checks both that the
        // page exists and that its list has loaded.
        home.selectTab(position);
        StandIn.waitFor(() -> {
            Fragment page = home.getChildFragmentManager().findFragmentByTag("f" + position);
            return page instanceof ThreadListFragment && ((ThreadListFragment) page).viewModel.getState().getValue() instanceof ThreadState.Loaded;
        });
        ThreadListFragment page = (ThreadListFragment) home.getChildFragmentManager().findFragmentByTag("f" + position);
        List<String> titles = new ArrayList<>();
        // Only ThreadDisplayModel items carry a title; any other ListItem in the adapter is
        // skipped, so the list holds deal titles only.
        for (ListItem item : ((DelegateAdapter) page.getRecyclerView().getAdapter()).getItems()) {
            if (item instanceof ThreadDisplayModel) titles.add(((ThreadDisplayModel) item).getData().getTitle());
        }
        return titles;
    }

    @Test
    public void startsOnTheHotTabAndSwitchesTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager opens on item 1, the hot tab, not on item 0.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        // Each call selects the tab and waits for it to load before the first title is read.
        assertEquals("Smart TV 55 inch 4K", tab(activity, 1).get(0));
        assertEquals("15% off at HomeMart", tab(activity, 2).get(0));
    }

    @Test
    public void addOpensTheChooserForASignedInUser() throws Exception {
        StandIn.signIn("alice");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu action is invoked directly with a RoboMenuItem, so no toolbar menu has to be
        // inflated or clicked.
        home(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_thread_add));
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadCreationBottomSheet.class.getName(), chooser.getComponent().getClassName());
    }

    @Test
    public void inboxListsAlertDealsAndConversationsWithTheUnreadCount() throws Exception {
        StandIn.signIn("alice");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_item_inbox);
        // Selecting the inbox item swaps the fragment asynchronously, so the wait guards the cast
        // that follows.
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof InboxViewPagerFragment);
        InboxViewPagerFragment inbox = (InboxViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The first inbox page must exist and reach Loaded before its adapter items are read.
        StandIn.waitFor(() -> inbox.getChildFragmentManager().findFragmentByTag("f0") instanceof ThreadListFragment
                && ((ThreadListFragment) inbox.getChildFragmentManager().findFragmentByTag("f0")).viewModel.getState().getValue() instanceof ThreadState.Loaded);
        List<String> alerts = new ArrayList<>();
        for (ListItem item : ((DelegateAdapter) ((ThreadListFragment) inbox.getChildFragmentManager().findFragmentByTag("f0")).getRecyclerView().getAdapter()).getItems()) {
            if (item instanceof ThreadDisplayModel) alerts.add(((ThreadDisplayModel) item).getData().getTitle());
        }
        // The alert deals must appear in this exact order, two of them.
        assertEquals(List.of("Smart TV 55 inch 4K", "Old TV 32 inch"), alerts);
        inbox.selectTab(1);
        // The conversations tab is ready once its list shows two rows.
        StandIn.waitFor(() -> activity.findViewById(R.id.notifications_list) != null && ((ListView) activity.findViewById(R.id.notifications_list)).getCount() == 2);
        // The counter in the second tab's custom view shows the unread count as text, "1" here.
        assertEquals("1", ((TextView) inbox.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_counter)).getText().toString());
    }

    @Test
    public void hidingExpiredDealsInTheSettingsHidesThemInTheLists() throws Exception {
        // The controller is kept so the main activity can be paused and resumed around the
        // settings change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The deal is listed before the setting changes, which gives the final assertion something
        // to lose.
        assertTrue(tab(controller.get(), 1).contains("Old TV 32 inch"));
        home(controller.get()).onOptionsItemSelected(new RoboMenuItem(R.id.menu_thread_settings));
        // Consumes the recorded intent; Robolectric records started activities instead of
        // launching them, so the settings screen is built by hand below.
        assertEquals(ThreadSettingsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing then resuming the main activity mimics leaving for the settings screen and
        // coming back.
        controller.pause();
        Activity settings = Robolectric.buildActivity(ThreadSettingsActivity.class).setup().get();
        // Clicking the row toggles the expired-deals setting from its default.
        settings.findViewById(R.id.settings_show_expired_deals).performClick();
        // Resuming lets the main activity pick up the changed setting before the tab is read
        // again.
        controller.resume();
        assertFalse(tab(controller.get(), 1).contains("Old TV 32 inch"));
    }
}

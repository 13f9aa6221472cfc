/*
 * Robolectric tests of group screens against the stub API: the group deals screen with its header
 * counts and tabs, the group discussions screen, and the list of groups a thread belongs to.
 * shownTitles finds the current page fragment of a pager fragment, waits until its thread list
 * view model is ThreadState.Loaded, and returns the titles of the thread items. pager reaches that
 * pager fragment nested inside the group deals screen.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnono.presentation.thread.ThreadListFragment;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bp.ThreadDisplayModel;
import cn.DelegateAdapter;
import en.ListItem;
import stubs.ApiServer;
import testing.StandIn;
import zo.ThreadState;

@RunWith(RobolectricTestRunner.class)
public class GroupDealsActivityTest {
    private final ApiServer api = StandIn.start();

    public GroupDealsActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    /** The titles of the exploration page shown, once loaded. */
    static List<String> shownTitles(Fragment pager) throws InterruptedException {
        ViewPager2 pages = pager.getView().findViewById(R.id.pager);
        // A one-element array lets the lambda keep the fragment it found, since a lambda cannot
        // assign a local variable.
        ThreadListFragment[] page = new ThreadListFragment[1];
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" followed by its item id,
        // which equals the position unless the adapter overrides item ids, so this finds the
        // current page.
        StandIn.waitFor(() -> (page[0] = (ThreadListFragment) pager.getChildFragmentManager().findFragmentByTag("f" + pages.getCurrentItem())) != null
                && page[0].viewModel.getState().getValue() instanceof ThreadState.Loaded);
        List<String> titles = new ArrayList<>();
        for (ListItem item : ((DelegateAdapter) page[0].getRecyclerView().getAdapter()).getItems()) {
            if (item instanceof ThreadDisplayModel) titles.add(((ThreadDisplayModel) item).getData().getTitle());
        }
        return titles;
    }

    private static Fragment pager(GroupDealsActivity activity) {
        // The exploration pager sits in the child manager of the group view pager fragment, so it
        // is found in two steps by tag.
        return activity.getSupportFragmentManager().findFragmentByTag("GroupDealViewPagerFragment")
                .getChildFragmentManager().findFragmentByTag("ExplorationThreadListViewPagerFragment");
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGroupHeaderAndItsDealsOnTheTabAskedFor() throws Exception {
        // This opens group 1 on tab 1, and the header title is waited on before the counts are
        // read.
        GroupDealsActivity activity = Robolectric.buildActivity(GroupDealsActivity.class,
                GroupDealsActivity.newIntent(RuntimeEnvironment.getApplication(), 1, 1, false)).setup().get();
        StandIn.waitFor(() -> "Electronics".equals(text(activity, R.id.header_title)));
        assertEquals("2 deals", text(activity, R.id.header_deal_count));
        assertEquals("0 vouchers", text(activity, R.id.header_voucher_count));
        // Tab 1 is the newest deals and vouchers first.
        assertEquals(List.of("Laptop 14 inch 16GB", "Smart TV 55 inch 4K", "Old TV 32 inch", "TechStore 10% code"), shownTitles(pager(activity)));

        // A second activity opens group 2 on tab 0 and must show that group's own list.
        GroupDealsActivity first = Robolectric.buildActivity(GroupDealsActivity.class,
                GroupDealsActivity.newIntent(RuntimeEnvironment.getApplication(), 2, 0, false)).setup().get();
        assertEquals(List.of("Coffee maker", "15% off at HomeMart"), shownTitles(pager(first)));
    }

    @Test
    public void showsTheGroupDiscussionsWithTheirCounts() throws Exception {
        // The extra key ends in "group_", and the id is passed as a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDiscussionsActivity.class)
                .putExtra("com.tippingcanoe.promodescuentos.extra:group_", 1L);
        GroupDiscussionsActivity activity = Robolectric.buildActivity(GroupDiscussionsActivity.class, intent).setup().get();
        StandIn.waitFor(() -> "Electronics".equals(text(activity, R.id.header_title)));
        assertEquals("1 discussion", text(activity, R.id.header_deal_count));
        assertEquals("2 comments", text(activity, R.id.header_voucher_count));
        // groupId holds the id taken from that extra.
        assertEquals(1L, activity.groupId);
        // Here the exploration pager is found directly in the activity's fragment manager, not
        // nested.
        assertEquals(List.of("Which TV brand do you trust?"),
                shownTitles(activity.getSupportFragmentManager().findFragmentByTag("ExplorationThreadListViewPagerFragment")));
    }

    @Test
    public void listsTheGroupsOfAThreadAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadGroupsActivity.class)
                .putExtra("com.tippingcanoe.promodescuentos.extra:thread_id", 4L);
        ThreadGroupsActivity activity = Robolectric.buildActivity(ThreadGroupsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        // Thread 4 belongs to one group, and the adapter's item is that group's name.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Home", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDealsActivity.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing group extra fail the check.
        assertEquals(2L, started.getLongExtra("com.tippingcanoe.promodescuentos.extra:group_", -1));

        // Without extras there is nothing to show.
        assertTrue(Robolectric.buildActivity(ThreadGroupsActivity.class).setup().get().isFinishing());
    }
}

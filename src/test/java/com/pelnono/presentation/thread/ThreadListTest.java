/*
 * Tests ThreadListActivity's ThreadListFragment against the ApiServer data: default ordering,
 * restoring from saved state, voting and bookmarking, the hide-expired filter result, and the
 * empty-list and footer cases. open starts the activity, adding an
 * ExplorationDefinition.SingleList when Criteria are given, and returns the fragment once its view
 * model reports ThreadState.Loaded. threads takes the ThreadDataHolder of each ThreadDisplayModel
 * row from the adapter. reloaded waits for Loading and then Loaded, so it returns only after a new
 * load.
 */
package com.pelnono.presentation.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnono.presentation.model.Criteria;
import com.pelnono.presentation.model.ExplorationDefinition;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bp.ThreadDisplayModel;
import cn.DelegateAdapter;
import en.ListItem;
import en.ThreadItems;
import jn.SearchBridge;
import stubs.ApiServer;
import testing.StandIn;
import zk.ThreadSort;
import zo.ThreadState;

@RunWith(RobolectricTestRunner.class)
public class ThreadListTest {
    private final ApiServer api = StandIn.start();

    public ThreadListTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    /**
     * With null criteria the extra is left off and the activity shows its default list, which the
     * first test expects in temperature order.
     */
    private ThreadListFragment open(Criteria criteria) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadListActivity.class);
        // The cast selects the Parcelable overload of putExtra, the form the footer test reads
        // back with getParcelableExtra.
        if (criteria != null) intent.putExtra("com.pelnono.presentation.extra:exploration_definition", (android.os.Parcelable) new ExplorationDefinition.SingleList(criteria));
        AppCompatActivity activity = Robolectric.buildActivity(ThreadListActivity.class, intent).setup().get();
        // The fragment is taken from the activity's content container, where ThreadListActivity
        // places it.
        ThreadListFragment fragment = (ThreadListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_thread_list_content);
        StandIn.waitFor(() -> fragment.viewModel.getState().getValue() instanceof ThreadState.Loaded);
        return fragment;
    }

    private static List<ThreadDisplayModel.ThreadDataHolder> threads(ThreadListFragment fragment) {
        List<ThreadDisplayModel.ThreadDataHolder> threads = new ArrayList<>();
        for (ListItem item : ((DelegateAdapter) fragment.getRecyclerView().getAdapter()).getItems()) {
            if (item instanceof ThreadDisplayModel) threads.add(((ThreadDisplayModel) item).getData());
        }
        return threads;
    }

    /** Waits until the list has reloaded from the server. */
    private static void reloaded(ThreadListFragment fragment) throws InterruptedException {
        // The state is still Loaded from the earlier load, so waiting only for Loaded would return
        // at once; waiting for Loading first confirms that a reload began.
        StandIn.waitFor(() -> fragment.viewModel.getState().getValue() instanceof ThreadState.Loading);
        StandIn.waitFor(() -> fragment.viewModel.getState().getValue() instanceof ThreadState.Loaded);
    }

    @Test
    public void listsTheHotDealsInTemperatureOrder() throws Exception {
        List<ThreadDisplayModel.ThreadDataHolder> threads = threads(open(null));
        assertEquals(6, threads.size());
        // Each temperature must be at least the next one: a non-increasing order, with ties
        // allowed.
        for (int i = 1; i < threads.size(); i++) assertTrue(threads.get(i - 1).getTemperature() >= threads.get(i).getTemperature());
        assertEquals("Smart TV 55 inch 4K", threads.get(0).getTitle());
    }

    @Test
    public void aListRestoredInANewProcessLoadsAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadListActivity.class);
        Bundle state = new Bundle();
        // State is saved from one activity, and setup(state) on a second one passes it to onCreate
        // as a recreation would.
        Robolectric.buildActivity(ThreadListActivity.class, intent).setup().saveInstanceState(state);
        AppCompatActivity restored = Robolectric.buildActivity(ThreadListActivity.class, intent).setup(state).get();
        ThreadListFragment fragment = (ThreadListFragment) restored.getSupportFragmentManager().findFragmentById(R.id.activity_thread_list_content);
        StandIn.waitFor(() -> fragment.viewModel.getState().getValue() instanceof ThreadState.Loaded);
        // The restored fragment must load the full list again and not come up empty.
        assertEquals(6, threads(fragment).size());
    }

    @Test
    public void voteAndBookmarkGoToTheServer() throws Exception {
        StandIn.signIn("alice");
        ThreadListFragment fragment = open(null);
        List<ListItem> items = ((DelegateAdapter) fragment.getRecyclerView().getAdapter()).getItems();
        // The row is found by the adapter position of a Regular deal equal to the first thread, so
        // the lookup depends on that model's equality.
        View first = fragment.getRecyclerView().getLayoutManager().findViewByPosition(items.indexOf(new ThreadDisplayModel.Deal.Regular(threads(fragment).get(0))));
        first.findViewById(R.id.thread_vote_up).performClick();
        // After the up vote the first thread must show temperature 522, both in the list and in
        // the server record.
        StandIn.waitFor(() -> threads(fragment).get(0).getTemperature() == 522);
        assertEquals(522L, ((Number) api.find("threads", 1).get("temperature")).longValue());

        first.findViewById(R.id.thread_bookmark).performClick();
        StandIn.waitFor(() -> threads(fragment).get(0).getBookmarked());
        // Refreshing reloads from the server, so a bookmark still set afterwards was stored there,
        // not only shown locally.
        fragment.refresh();
        reloaded(fragment);
        assertTrue(threads(fragment).get(0).getBookmarked());
    }

    @Test
    public void filterResultReloadsWithoutExpiredDeals() throws Exception {
        ThreadListFragment fragment = open(null);
        Bundle extras = new Bundle();
        extras.putBoolean(SearchBridge.EXTRA_HIDE_EXPIRED, true);
        // The filter result is delivered by calling onActivityResult directly, as if the filter
        // screen had returned hide-expired set to true.
        fragment.onActivityResult(51049, android.app.Activity.RESULT_OK, new Intent().putExtras(extras));
        reloaded(fragment);
        for (ThreadDisplayModel.ThreadDataHolder thread : threads(fragment)) assertTrue(!thread.getExpired());
        // After the reload no thread is expired, and 4 of the default list's 6 remain.
        assertEquals(4, threads(fragment).size());
    }

    @Test
    public void noMatchShowsTheEmptyViewAndAShortListItsFooter() throws Exception {
        // For these Criteria the server returns no thread, so the adapter holds only the Empty
        // item.
        ThreadListFragment empty = open(new Criteria(ThreadSort.NEW, false, 0, "no such thing", null, null, null, null, null, null, null, null, null));
        assertEquals(List.of(ThreadItems.Empty.INSTANCE), ((DelegateAdapter) empty.getRecyclerView().getAdapter()).getItems());

        ThreadListFragment preview = open(new Criteria(ThreadSort.NEW, true, 0, null, null, null, null, null, null, null, null, 1, null));
        List<ListItem> items = ((DelegateAdapter) preview.getRecyclerView().getAdapter()).getItems();
        // The second Criteria give a short list whose last adapter item is the Discussion footer.
        assertEquals(en.FooterItems.Discussion.INSTANCE, items.get(items.size() - 1));
        RecyclerView list = preview.getRecyclerView();
        // The last child view is the footer; its show-all button opens a full list.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.footer_show_all).performClick();
        Intent all = shadowOf(preview.requireActivity()).getNextStartedActivity();
        Criteria criteria = ((ExplorationDefinition) all.getParcelableExtra("com.pelnono.presentation.extra:exploration_definition")).getCriteria();
        // The list opened from the footer must have no limit.
        assertEquals(null, criteria.getLimit());
    }
}

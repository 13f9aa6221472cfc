/*
 * Checks the search results screen under Robolectric against the stub API server. One test
 * searches with a query and expired deals hidden, waits for the first page of the view pager to
 * load, and reads the titles from its adapter. The other test uses an empty query and checks that
 * no pager is added, that Up is not shown and that navigating home starts no activity.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelnono.presentation.thread.ThreadListFragment;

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
public class SearchResultsActivityTest {
    private final ApiServer api = StandIn.start();

    /**
     * The throws clause lets the field initializer, which starts the server, throw checked
     * exceptions.
     */
    public SearchResultsActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static ThreadListFragment page(SearchResultsActivity activity) {
        // The pager may never be added, for example with an empty query, so a null pager gives a
        // null page rather than an exception.
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("ExplorationThreadListViewPagerFragment");
        Fragment page = pager == null ? null : pager.getChildFragmentManager().findFragmentByTag("f0");
        // The helper returns the first page only once it has a view and its state is Loaded, so
        // the caller can poll on it.
        return page instanceof ThreadListFragment && page.getView() != null
                && ((ThreadListFragment) page).viewModel.getState().getValue() instanceof ThreadState.Loaded ? (ThreadListFragment) page : null;
    }

    @Test
    public void listsTheMatchingDealsWithoutTheExpiredOne() throws Exception {
        // This is a plain ACTION_SEARCH intent with the query "tv" and show_expired false, built
        // without the activity's factory.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "tv").putExtra("com.tippingcanoe.promodescuentos.extra:show_expired", false);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        StandIn.waitFor(() -> page(activity) != null);
        List<String> titles = new ArrayList<>();
        // Only ThreadDisplayModel rows add a title, and other list items are skipped.
        for (ListItem item : ((DelegateAdapter) page(activity).getRecyclerView().getAdapter()).getItems()) {
            if (item instanceof ThreadDisplayModel) titles.add(((ThreadDisplayModel) item).getData().getTitle());
        }
        // Only one deal matches "tv" once expired deals are hidden.
        assertEquals(List.of("Smart TV 55 inch 4K"), titles);
    }

    @Test
    public void anEmptyQueryShowsNoResultsAndNoHomeNavigation() {
        // The empty string is the query, and the other arguments are passed to the factory as
        // given.
        Intent intent = SearchResultsActivity.newIntent(RuntimeEnvironment.getApplication(), "", 0, 0, 0, null, 0, null, false, true, true);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        // With an empty query the screen adds no pager fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ExplorationThreadListViewPagerFragment"));
        assertFalse((activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // navigateHome starts nothing here, so the shadow has no started intent.
        activity.navigateHome();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

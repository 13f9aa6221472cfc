/*
 * Tests the search flow from the bottom navigation into SearchActivity: its live suggestions, the
 * results screen it starts, new query intents, and SearchHistoryActivity. items copies a ListView
 * adapter's strings and returns an empty list while no adapter is set, so waitFor can poll it
 * before suggestions arrive. openedQuery consumes the next started intent, checks that it targets
 * SearchResultsActivity with show_expired present and false, and returns its query. Submitted
 * queries are read back from the history within the same test.
 */
package com.pelnono.presentation.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnono.apps.android.app.activity.SearchResultsActivity;
import com.pelnono.apps.android.presentation.MainActivity;
import com.pelnono.presentation.search.history.SearchHistoryActivity;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.ApiServer;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final ApiServer api = StandIn.start();

    public SearchActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // The null check runs on every pass, so a list without an adapter yields an empty result
        // rather than throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    /** The query of the search results screen that the activity started. */
    private static String openedQuery(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so successive calls read
        // successive starts.
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        // Because the default passed in is true, the check passes only if the extra is present and
        // set to false.
        assertFalse(results.getBooleanExtra("com.tippingcanoe.promodescuentos.extra:show_expired", true));
        return results.getStringExtra(SearchManager.QUERY);
    }

    @Test
    public void typingSuggestsAndConfirmingOpensTheResults() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottom_item_search);
        // Selecting search starts SearchActivity with an intent; Robolectric only records it, so
        // the activity is built below from that same intent.
        Intent search = shadowOf(main).getNextStartedActivity();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search).setup();
        SearchActivity activity = controller.get();
        SearchView box = activity.findViewById(R.id.search_view);
        ListView suggestions = activity.findViewById(android.R.id.list);

        // Passing false changes the text without submitting it, which triggers suggestions only.
        box.setQuery("tv", false);
        StandIn.waitFor(() -> items(suggestions).size() == 3);
        assertEquals(List.of("Smart TV 55 inch 4K", "Old TV 32 inch", "Which TV brand do you trust?"), items(suggestions));

        // Passing true submits the query, which starts the results screen.
        box.setQuery("tv", true);
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tv", openedQuery(activity));

        // A past query is suggested first; a tapped suggestion, or the query extra of a new intent, is searched too.
        box.setQuery("t", false);
        // More than one row means the past query plus at least one live suggestion have arrived.
        StandIn.waitFor(() -> items(suggestions).size() > 1);
        assertEquals("tv", items(suggestions).get(0));
        // Clicks the second row, position 1, whose text must become the opened query.
        suggestions.performItemClick(null, 1, 0);
        assertEquals(items(suggestions).get(1), openedQuery(activity));
        // A new intent carrying the query extra is searched at once and also fills the search box.
        controller.newIntent(new Intent().putExtra("com.pelnono.presentation.extra:query", "laptop"));
        assertEquals("laptop", openedQuery(activity));
        assertEquals("laptop", box.getQuery().toString());
    }

    @Test
    public void theHistoryListsPastQueriesNewestFirstAndSearchesOneAgain() throws Exception {
        SearchView box = Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.search_view);
        // Four submissions with "tv" repeated test both ordering and de-duplication.
        box.setQuery("tv", true);
        box.setQuery("laptop", true);
        box.setQuery("tv", true);
        box.setQuery("coffee", true);

        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        ListView list = history.findViewById(android.R.id.list);
        // Newest first with each query once: coffee, then tv at its latest use, then laptop.
        assertEquals(List.of("coffee", "tv", "laptop"), items(list));
        // Position 2 is laptop, and searching it again makes it the newest entry.
        list.performItemClick(null, 2, 0);
        assertEquals("laptop", openedQuery(history));

        // A fresh history screen is built, so the list reflects the history as updated by the
        // click.
        history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        assertEquals(List.of("laptop", "coffee", "tv"), items(history.findViewById(android.R.id.list)));
    }
}

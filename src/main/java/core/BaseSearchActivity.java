/*
 * Opens a search results screen. The query from the intent becomes the title and, together with
 * the filter extras, a Criteria handed to an exploration fragment as a multi-list definition. The
 * fragment is added only on a fresh start with a non-empty query. Up calls navigateHome, which is
 * empty here.
 */
package core;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.core.os.BundleKt;

import com.pelnono.apps.android.api.object.PepperGroup;
import com.pelnono.presentation.exploration.ExplorationThreadListViewPagerFragment;
import com.pelnono.presentation.exploration.ListType;
import com.pelnono.presentation.exploration.OriginPage;
import com.pelnono.presentation.model.Criteria;
import com.pelnono.presentation.model.ExplorationDefinition;
import com.tippingcanoe.promodescuentos.R;

import base.BaseActivity;
import kotlin.Pair;

/**
 * Shows the results of a search ({@link SearchManager#QUERY}) narrowed by the filters given as extras,
 * through the exploration fragment as a whereabouts search. An empty query shows no results.
 */
public abstract class BaseSearchActivity extends BaseActivity {
    private static final String EXTRA = "com.tippingcanoe.promodescuentos.extra:";

    protected String query;

    public BaseSearchActivity() {
        super(R.layout.activity_thread_list);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        query = intent.getStringExtra(SearchManager.QUERY);
        setTitle(query);
        // Up is offered only when there is a query.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(!TextUtils.isEmpty(query));
        // On recreation the fragment manager already holds the fragment, and an empty query adds
        // none.
        if (savedInstanceState != null || TextUtils.isEmpty(query)) return;
        final PepperGroup group = (PepperGroup) intent.getSerializableExtra(EXTRA + "group");
        final long merchantId = intent.getLongExtra(EXTRA + "merchant_id", 0);
        // search_type 1 sets the second field to TRUE; any other value leaves it null. A missing
        // group, or a merchant id of 0 or less, becomes null. show_expired and show_local default
        // to true and are stored negated, so a missing extra gives false.
        final Criteria criteria = new Criteria(null, intent.getLongExtra(EXTRA + "search_type", 0) == 1 ? Boolean.TRUE : null, 0, query,
                group != null ? group.id : null, merchantId > 0 ? merchantId : null, null,
                !intent.getBooleanExtra(EXTRA + "show_expired", true), !intent.getBooleanExtra(EXTRA + "show_local", true), null, null, null, null,
                null, null, null, null, OriginPage.ORIGIN_PAGE_WHEREABOUTS_SEARCH);
        final ExplorationThreadListViewPagerFragment fragment = new ExplorationThreadListViewPagerFragment();
        // The fragment reads its definition and history flag from these argument keys.
        fragment.setArguments(BundleKt.bundleOf(new Pair<>("arg:exploration_definition", new ExplorationDefinition.MultiList(criteria, ListType.DealsFromGroupCategories)),
                new Pair<>("arg:history_item_needed", false)));
        getSupportFragmentManager().beginTransaction().add(R.id.activity_thread_list_content, fragment, "ExplorationThreadListViewPagerFragment").commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home button is handled here; other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            navigateHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Up: returns home. */
    public void navigateHome() {
    }
}
